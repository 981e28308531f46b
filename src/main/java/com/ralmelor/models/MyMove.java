package com.ralmelor.models;

import android.graphics.Point;

/**
 * One fill: the tapped source pixel, the colour it put there and the colour the region had.
 */
public class MyMove {
    public Point dot;
    public int color;
    public int previousColor;
}
