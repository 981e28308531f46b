package com.ralmelor.helpers;

/**
 * Fills the connected region around a pixel.
 */
public interface FloodFill {
    void floodFill(int x, int y);
}
