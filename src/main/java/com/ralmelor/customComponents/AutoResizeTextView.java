/*
 * Remembers the text size it was created with as the upper bound and refits whenever the view's
 * size or text changes, by laying the text out with StaticLayout at falling sizes.
 */
package com.ralmelor.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given down to 8sp at the least, until it
 * fits its bounds.
 */
public class AutoResizeTextView extends TextView {

    /**
     * In pixels; every fit starts again from this value, so after shrinking, the text can grow
     * back when it fits again.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Width and height are 0 before layout, so fitText returns early then.
        fitText(getWidth(), getHeight());
    }

    private void fitText(int width, int height) {
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // The zero check on maxTextSize also covers calls made before the constructor has set it.
        if (maxTextSize == 0 || textWidth <= 0 || textHeight <= 0) {
            return;
        }
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps one pixel at a time: from 48px, text that first fits at 40px takes nine layouts.
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, textWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
            // getMaxLines is -1 when no limit is set, so only the height decides then.
            if (layout.getHeight() <= textHeight && (getMaxLines() <= 0 || layout.getLineCount() <= getMaxLines())) {
                break;
            }
            size--;
        }
        // The sizes are in pixels, hence COMPLEX_UNIT_PX; Math.max keeps the result at the 8sp
        // floor when nothing fits.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
    }
}
