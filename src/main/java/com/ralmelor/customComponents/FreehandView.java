/*
 * Shows a colouring-book picture in a zoomable, pannable image view and colours a region by flood
 * fill when the user taps it. A confirmed tap is mapped to a source pixel and checked against
 * DrawActivity.pixels. It is then recorded as a MyMove and handed to a FloodFillThread that paints
 * into a fresh bitmap. The callback r then makes that bitmap the overlay that onDraw scales over
 * the image. Undo and redo replay a recorded move with its old or new colour, and reset reloads
 * the picture and clears both histories. Every new fill first joins the previous fill thread, so
 * fills run one at a time.
 */
package com.ralmelor.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralmelor.DrawActivity;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.FloodFill;
import com.ralmelor.helpers.FloodFillThread;
import com.ralmelor.helpers.QueueLinearFloodFiller;
import com.ralmelor.models.MyMove;
import com.ralmelor.models.Palette;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both gesture listener interfaces so one GestureDetectorCompat can report taps to this
 * view; onSingleTapConfirmed is the only callback that acts, and the others return false or do
 * nothing.
 */
public class FreehandView extends SubsamplingScaleImageView implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private GestureDetectorCompat mDetector;

    private List<PointF> sPoints;
    private boolean drawing = false;
    Matrix matrix;
    PointF start;
    /**
     * Overlay drawn over the image in onDraw; r points it at flood once the counted fills have
     * ended.
     */
    Bitmap bitmapaZaIscrtavanje;
    private PointF vPrevious;
    private PointF vStart;
    /**
     * Seed points passed, as one list, to the fill that onClickReset starts.
     */
    public ArrayList<Point> dots;
    FloodFill f;
    Bitmap bitmapForUndoneDeep;
    long duration;
    FloodFillThread floodFillThread;
    QueueLinearFloodFiller floodFiller;
    /**
     * Bitmap the most recently started fill paints into; a new full-size one is made for every
     * fill.
     */
    Bitmap flood;

    int X;
    int Y;

    /**
     * Stays false until the first fill completes, so onDraw has no overlay to draw before then.
     */
    boolean drawFlood = false;
    Context mContext;

    /**
     * Applied fills in order, with the last element the one undo reverts; a new tap empties
     * myUndoneMoves, so redo only works straight after undos.
     */
    public ArrayList<MyMove> myMoves;
    public ArrayList<MyMove> myUndoneMoves;
    public FreehandView(Context context, AttributeSet attr) {
        super(context, attr);

        // Kept because undo, redo, reset and r cast it to DrawActivity, so this view only works
        // inside that activity.
        mContext = context;
        initialise();
        dots = new ArrayList<>();
        myMoves = new ArrayList<>();
        myUndoneMoves = new ArrayList<>();
    }

    public FreehandView(Context context) {
        this(context, null);
    }

    /**
     * Registers this view as its own touch, gesture and double-tap listener; the detector only
     * sees events because onTouchEvent feeds them to it.
     */
    private void initialise() {
        setOnTouchListener(this);
        mDetector = new GestureDetectorCompat(this.getContext(),this);
        mDetector.setOnDoubleTapListener(this);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch go on to onTouchEvent.
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Fed first and on every event, so confirmed single taps reach onSingleTapConfirmed even
        // while the base class is panning or zooming.
        mDetector.onTouchEvent(event);

        // During non-drawing gestures, pass the event to the image view to handle scrolls/pinches
        if (sPoints != null && !drawing) {
            return super.onTouchEvent(event);
        }
        boolean consume = false;

        switch (event.getAction()) {
            // Lifting a second finger clears the drawing state before the event goes on to the
            // base class.
            case MotionEvent.ACTION_POINTER_UP:
                invalidate();
                drawing = false;
                vPrevious = null;
                vStart = null;
                break;
            default:
                break;
        }

        // The result is whatever the base class returns, since consume is still false here.
        if (consume || super.onTouchEvent(event)) {
            consume = true;
        }
        return consume;
    }

    /**
     * Does nothing with no moves; otherwise moves the newest move to the undone list and fills
     * again from its seed point with the colour it replaced.
     */
    public void onClickUndo(){
        if(myMoves.size() > 0)
        {
            myUndoneMoves.add(myMoves.remove(myMoves.size() - 1));
            MyMove tmp = myUndoneMoves.get(myUndoneMoves.size() - 1);

            ((DrawActivity) mContext).progressBar.setVisibility(View.VISIBLE);
            // Joined before flood and floodFillThread are replaced, so the running fill ends first
            // and two fills never share the pixel array.
            waitForFill();
            flood = Bitmap.createBitmap(DrawActivity.width, DrawActivity.height, Bitmap.Config.ARGB_4444);
            floodFillThread = new FloodFillThread(r,
                    null,
                    flood,
                    tmp.dot,
                    Color.BLACK,
                    tmp.previousColor, DrawActivity.myPixels, true
            );
            // Counted before start, so the decrement in r always follows this increment.
            fillsRunning++;
            floodFillThread.start();
        }
    }

    /**
     * Waiting comes before reading pixels, so previousColor is sampled after earlier fills
     * finished; that refreshed colour is what a later undo restores.
     */
    public void onClickRedo(){
        if(myUndoneMoves.size() > 0)
        {
            ((DrawActivity) mContext).progressBar.setVisibility(View.VISIBLE);
            waitForFill();
            myMoves.add(myUndoneMoves.remove(myUndoneMoves.size() - 1));
            MyMove tmp = myMoves.get(myMoves.size() - 1);
            // Row-major index x + y * width; with width 600, dot (5, 3) reads element 1805.
            tmp.previousColor = DrawActivity.pixels[tmp.dot.x + tmp.dot.y * DrawActivity.width];
            flood = Bitmap.createBitmap(DrawActivity.width, DrawActivity.height, Bitmap.Config.ARGB_4444);
            floodFillThread = new FloodFillThread(r,
                    null,
                    flood,
                    tmp.dot,
                    Color.BLACK,
                    tmp.color, DrawActivity.myPixels, true
            );
            fillsRunning++;
            floodFillThread.start();

        }
    }

    /**
     * Fills started and not yet ended. Only the last fill's bitmap holds every fill.
     */
    int fillsRunning = 0;

    /**
     * Waits for the fill that is running, so that two fills never work on the pixels at once.
     */
    private void waitForFill() {
        try {
            if (floodFillThread != null)
                floodFillThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to every FloodFillThread as its completion callback: once the last fill started has
     * ended, publishes its bitmap as the overlay, hides the progress bar and requests a redraw.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            // Pre-decrement: with two fills counted, the first call leaves 1 and returns, and only
            // the call that reaches 0 publishes the bitmap.
            if (--fillsRunning > 0)
                return;
            bitmapaZaIscrtavanje = flood;
            drawFlood = true;
            ((DrawActivity) (mContext)).progressBar.setVisibility(View.GONE);
            invalidate();
        }
    };

    /**
     * Joins any fill, reloads the picture and both pixel arrays, clears undo and redo, and starts
     * a fill seeded from dots.
     */
    public void onClickReset(){
        waitForFill();
        // Builds the drawable name from zero-based indexes plus one; category 0 and book 2 give
        // "group_1_puzzle_3".
        Constants.getInstance().COLOR_BOOK = BitmapFactory.decodeResource(getResources(),  getResources().getIdentifier("group_" + (Constants.getInstance().currentCategory + 1) +"_puzzle_" + (Constants.getInstance().currentColorBook + 1),
                "drawable", getContext().getPackageName()));
        // A mutable copy, so COLOR_BOOK itself is never changed.
        DrawActivity.mBitmap = Constants.getInstance().COLOR_BOOK.copy(Constants.getInstance().COLOR_BOOK.getConfig(), true);
        setImage(ImageSource.bitmap(DrawActivity.mBitmap));

        // Refreshes DrawActivity.pixels, which taps read colours from; getPixels throws unless the
        // array holds at least width × height values.
        DrawActivity.mBitmap.getPixels(DrawActivity.pixels, 0, DrawActivity.mBitmap.getWidth(), 0,
                0, DrawActivity.mBitmap.getWidth(), DrawActivity.mBitmap.getHeight());
        if(DrawActivity.myPixels != null)
        {
            // Drops the old array and requests a collection before the new width × height array is
            // allocated.
            DrawActivity.myPixels = null;
            System.gc();
        }
        DrawActivity.myPixels = new int[DrawActivity.width * DrawActivity.height];
        myMoves.clear();
        myUndoneMoves.clear();
        flood = Bitmap.createBitmap(DrawActivity.width, DrawActivity.height, Bitmap.Config.ARGB_4444);
        // Seeds this fill with every point in dots and an empty colour list; as with other fills,
        // r makes its bitmap the overlay.
        floodFillThread = new FloodFillThread(r,
                null,
                flood,
                dots,
                Color.BLACK,
                new ArrayList<Integer>(), DrawActivity.myPixels
        );
        fillsRunning++;
        floodFillThread.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Before the image is ready (as after a reset) there is no source point to map from.
        if (drawFlood && isReady()) {
            // Maps source pixel p to (p − start) × scale; with the view's top-left at source (100,
            // 50) and scale 2, source (110, 60) lands at view (20, 20).
            matrix = new Matrix();
            start = viewToSourceCoord(0, 0);
            matrix.postTranslate(-(int) start.x,
                    -(int) start.y);
            matrix.postScale(getScale(), getScale());


            canvas.drawBitmap(bitmapaZaIscrtavanje, matrix, paint);
        }

        if (!isReady()) {
            return;
        }

    }


    /**
     * Only clears sPoints and redraws; the overlay, histories and pixel arrays stay as they are.
     */
    public void reset() {
        sPoints = null;
        invalidate();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {


    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
    }

    /**
     * Fills only when no save is running, the tapped source pixel is inside the picture's width
     * and its index is below the pixel array size, the pixel is not near black (every channel at
     * most 30, the outline), differs from the current colour and passes checkColor. Any exception
     * drops the tap silently.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if(!DrawActivity.saveInProgress)
        {
            // Joined before the pixel read, so the colour checks see the result of the previous
            // fill.
            waitForFill();
            int x = (int) (e.getX());
            int y = (int) (e.getY());
            // View coordinates become source pixels, so a tap hits the same region at any zoom or
            // pan.
            PointF pointf = viewToSourceCoord(x, y);
            Point p = new Point((int) pointf.x, (int) pointf.y);
            Log.i("TAG", pointf.x + " : " + pointf.y);
            MyMove tmp = new MyMove();
            try{
                tmp.dot = p;
                tmp.color = Constants.getInstance().currentColor;
                // Index example: width 800 and source point (10, 2) give 10 + 2 × 800 = 1610,
                // which must be below pixels.length.
                if(DrawActivity.pixels != null && tmp.dot.x >= 0 && tmp.dot.x < DrawActivity.width && DrawActivity.pixels.length > tmp.dot.x + tmp.dot.y * DrawActivity.width)
                {
                    tmp.previousColor =  DrawActivity.pixels[tmp.dot.x + tmp.dot.y * DrawActivity.width];
                    int red = Color.red(tmp.previousColor);
                    int green = Color.green(tmp.previousColor);
                    int blue = Color.blue(tmp.previousColor);
                    // Near-black pixels are outlines and are never filled
                    if(!((red <= 30 && green <= 30 && blue <= 30)) && Constants.getInstance().currentColor != tmp.previousColor)
                    {
                        if(checkColor(tmp.previousColor))
                        {
                            Log.i("TAGG", "Upao, moze da farba");
                            // Recorded only after every check passed.
                            myMoves.add(tmp);
                            myUndoneMoves.clear();
                            flood = Bitmap.createBitmap(DrawActivity.width, DrawActivity.height, Bitmap.Config.ARGB_4444);

                            floodFillThread = new FloodFillThread(r, null,
                                    flood,
                                    p, Color.BLACK,
                                    Constants.getInstance().currentColor, DrawActivity.myPixels, true);
                            fillsRunning++;
                            floodFillThread.start();
                        }
                    }

                }
            }catch (Exception e1){

            }

        }


        // Returning false leaves the tap unconsumed.
        return false;
    }

    /**
     * Near-white (every channel above 250) always passes; any other colour passes only on an exact
     * match with a palette entry parsed as "#" plus its stored string. A malformed entry makes
     * Color.parseColor throw, which the caller's catch swallows.
     */
    private boolean checkColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        if(!((red > 250 && green > 250 && blue > 250)))
        {
            for(int i = 0; i < Constants.getInstance().palettes.size(); i++)
            {
                Palette currPalette = Constants.getInstance().palettes.get(i);
                for(int j = 0; j < currPalette.colors.size(); j++)
                {
                    if(color == Color.parseColor("#" + currPalette.colors.get(j)))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
