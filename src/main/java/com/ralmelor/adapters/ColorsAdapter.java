/*
 * Shows the colours of the current palette as swatches and tracks which one is selected. Each
 * swatch is drawn at bind time by filling a bitmap with the colour and then drawing a mask over it
 * with DST_ATOP, which keeps the colour only where the mask is opaque. Tapping a swatch rebinds
 * the old and new selections and calls the optional callback. It then updates
 * Constants.currentColor and the saved "colorValue" preference.
 */
package com.ralmelor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralmelor.R;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.PreferencesManager;

public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ViewHolder> {

    LinearLayout.LayoutParams params;
    public FrameLayout.LayoutParams mParams;
    private LayoutInflater mInflater;
    ViewGroup parent;
    Context mContext;
    myInterface mI;
    public int currentSelected;

    Xfermode dstAtop;

    /**
     * Scratch bitmaps rebuilt on every bind and handed to the holder. The fields keep only the
     * latest ones.
     */
    Bitmap mask, pomBM;
    Bitmap mask2, pomBM2;

    int elementHeight;

    Matrix matrix;
    Paint p;

    /**
     * Selects the palette entry whose parsed colour equals Constants.currentColor. With no match,
     * index 0 stays selected; if several entries match, the last one wins.
     */
    public ColorsAdapter(Context context, myInterface mI) {
        this.dstAtop = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);

        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        params = new LinearLayout.LayoutParams(125, 125);
        this.mI = mI;
        currentSelected = 0;
        if (Constants.getInstance().currentPalette != null) {
            if (Constants.getInstance().currentPalette.colors != null) {
                for (int i = 0; i < Constants.getInstance().currentPalette.colors.size(); i++) {
                    int tmpColor = Color.parseColor("#" + Constants.getInstance().currentPalette.colors.get(i));
                    if (tmpColor == Constants.getInstance().currentColor) {
                        currentSelected = i;
                    }
                }
            }
        } else {
            // With no current palette, falls back to the first loaded one. If none is loaded, the
            // exception is ignored and getItemCount returns 0.
            try {
                Constants.getInstance().currentPalette = Constants.getInstance().palettes.get(0);
            } catch (Exception ex) {

            }

        }

        matrix = new Matrix();
        p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(false);

        // DST_ATOP over an opaque destination gives alpha Sa and colour Sa times the destination
        // colour, so the fill colour survives only in the mask's shape.
        p.setXfermode(dstAtop);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        return new ViewHolder(mInflater.inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Palette entries are stored without the leading #, which is added here before parsing.
        int color = Color.parseColor("#" + Constants.getInstance().currentPalette.colors.get(position));
        mask = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("color_mask", "drawable", mContext.getPackageName()));
        pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(pomBM);
        c.drawColor(color);
        c.drawBitmap(mask, matrix, p);

        holder.mask.setImageBitmap(pomBM);
        // Only the selected swatch gets an underline, built the same way from
        // color_selection_mask. Other rows hide it so that recycled rows lose a stale underline.
        if (position == currentSelected) {
            mask2 = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("color_selection_mask", "drawable", mContext.getPackageName()));
            pomBM2 = Bitmap.createBitmap(mask2.getWidth(), mask2.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas c2 = new Canvas(pomBM2);
            c2.drawColor(color);
            c2.drawBitmap(mask2.copy(mask.getConfig(), true), matrix, p);
            holder.underLine.setImageBitmap(pomBM2);
            holder.underlineContainer.setVisibility(View.VISIBLE);
        } else {
            holder.underlineContainer.setVisibility(View.INVISIBLE);
        }
        holder.root.setTag(position);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifies the old position before changing currentSelected, so both rows rebind:
                // the old one drops its underline and the new one gains it. mI.onClick runs before
                // currentColor is updated.
                notifyItemChanged(currentSelected);
                currentSelected = (int) view.getTag();
                notifyItemChanged(currentSelected);
                if (mI != null) {
                    mI.onClick();
                }
                Constants.getInstance().currentColor = Color.parseColor("#" + Constants.getInstance().currentPalette.colors.get(currentSelected));
                // The selected index is saved, not the colour value.
                PreferencesManager.getInstance(mContext).setIntValue("colorValue", currentSelected);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero when no palette or colour list is set, so no row is bound that would read a missing
        // list.
        return Constants.getInstance().currentPalette != null && Constants.getInstance().currentPalette.colors != null ? Constants.getInstance().currentPalette.colors.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private ImageView mask;
        private ImageView overmask;
        private RelativeLayout underlineContainer;
        private ImageView underLine;
        private ImageView underLineGlass;


        public ViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            mask = (ImageView) itemView.findViewById(R.id.mask);
            overmask = (ImageView) itemView.findViewById(R.id.overmask);
            underlineContainer = (RelativeLayout) itemView.findViewById(R.id.underlineContainer);
            underLine = (ImageView) itemView.findViewById(R.id.underLine);
            underLineGlass = (ImageView) itemView.findViewById(R.id.underLineGlass);

            // When mParams is set before holders are created, it replaces the inflated layout
            // parameters of each new row.
            if (mParams != null) {
                itemView.setLayoutParams(mParams);
            }

        }
    }

    public interface myInterface {
        public void onClick();
    }
}
