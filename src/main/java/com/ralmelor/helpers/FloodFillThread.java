package com.ralmelor.helpers;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.ralmelor.DrawActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fills regions of the drawing (DrawActivity.pixels) off the main thread. Each dot's region takes
 * its colour in the overlay myPixels (0 is clear) and, when fillPicture is set, in the picture;
 * then the flood bitmap is set from the overlay and done runs on handler's thread (the main thread
 * when handler is null).
 */
public class FloodFillThread extends Thread {

    private final Runnable done;
    private final Handler handler;
    private final Bitmap flood;
    private final ArrayList<Point> dots;
    private final int outlineColor;
    private final ArrayList<Integer> colors;
    private final int[] myPixels;
    private final boolean fillPicture;

    public FloodFillThread(Runnable done, Handler handler, Bitmap flood, Point dot, int outlineColor, int newColor, int[] myPixels, boolean fillPicture) {
        this(done, handler, flood, new ArrayList<>(Collections.singletonList(dot)), outlineColor, new ArrayList<>(Collections.singletonList(newColor)), myPixels, fillPicture);
    }

    /**
     * Fills each dot with the colour at the same place in colors, in the picture too.
     */
    public FloodFillThread(Runnable done, Handler handler, Bitmap flood, ArrayList<Point> dots, int outlineColor, ArrayList<Integer> colors, int[] myPixels) {
        this(done, handler, flood, dots, outlineColor, colors, myPixels, true);
    }

    private FloodFillThread(Runnable done, Handler handler, Bitmap flood, ArrayList<Point> dots, int outlineColor, ArrayList<Integer> colors, int[] myPixels, boolean fillPicture) {
        this.done = done;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.flood = flood;
        this.dots = dots;
        this.outlineColor = outlineColor;
        this.colors = colors;
        this.myPixels = myPixels;
        this.fillPicture = fillPicture;
    }

    @Override
    public void run() {
        for (int i = 0; i < dots.size(); i++) {
            new QueueLinearFloodFiller(DrawActivity.pixels, myPixels, DrawActivity.width, DrawActivity.height, outlineColor, colors.get(i), fillPicture).floodFill(dots.get(i).x, dots.get(i).y);
        }
        flood.setPixels(myPixels, 0, DrawActivity.width, 0, 0, DrawActivity.width, DrawActivity.height);
        handler.post(done);
    }
}
