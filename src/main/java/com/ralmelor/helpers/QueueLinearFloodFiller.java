/*
 * floodFill reads the target colour at the start pixel, then takes indexes from a queue. It
 * stretches each one left and right along its row while the pixels stay in the region, marks that
 * span, and queues the in-region pixels above and below. The filled array marks each pixel taken,
 * so no pixel is taken twice. The picture is only changed once the scan is done.
 */
package com.ralmelor.helpers;

import java.util.ArrayDeque;

/**
 * Queue-based scan-line flood fill over a picture (row-major pixels, width x height). The
 * connected region that has the start pixel's colour takes the fill colour, in the overlay and,
 * when fillPicture is set, in the picture too. It never takes in a pixel of the outline colour.
 */
public class QueueLinearFloodFiller implements FloodFill {

    private final int[] picture;
    private final int[] overlay;
    private final int width;
    private final int height;
    private final int outlineColor;
    private final int fillColor;
    private final boolean fillPicture;
    /**
     * Per-call state, reset by each floodFill call; one instance cannot serve two fills at the
     * same time.
     */
    private boolean[] filled;
    private int targetColor;

    public QueueLinearFloodFiller(int[] picture, int[] overlay, int width, int height, int outlineColor, int fillColor, boolean fillPicture) {
        this.picture = picture;
        this.overlay = overlay;
        this.width = width;
        this.height = height;
        this.outlineColor = outlineColor;
        this.fillColor = fillColor;
        this.fillPicture = fillPicture;
    }

    @Override
    public void floodFill(int x, int y) {
        // A start point outside the picture fills nothing.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        // When the start pixel has the outline colour, inRegion is false everywhere and nothing is
        // filled.
        targetColor = picture[x + y * width];
        filled = new boolean[width * height];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(x + y * width);
        while (!queue.isEmpty()) {
            int index = queue.poll();
            // An index can be queued again before its span is marked; this check skips it.
            if (!inRegion(index)) {
                continue;
            }
            // Example: with width 10, index 23 gives rowStart 20.
            int rowStart = index - index % width;
            int left = index;
            while (left > rowStart && inRegion(left - 1)) {
                left--;
            }
            int right = index;
            // rowStart + width - 1 is the row's last pixel, so a span never wraps onto the next
            // row.
            while (right < rowStart + width - 1 && inRegion(right + 1)) {
                right++;
            }
            for (int i = left; i <= right; i++) {
                filled[i] = true;
                overlay[i] = fillColor;
                // i >= width means the pixel is not on the top row; the next check likewise stops
                // below the bottom row.
                if (i >= width && inRegion(i - width)) {
                    queue.add(i - width);
                }
                if (i + width < width * height && inRegion(i + width)) {
                    queue.add(i + width);
                }
            }
        }
        if (fillPicture) {
            for (int i = 0; i < filled.length; i++) {
                if (filled[i]) {
                    picture[i] = fillColor;
                }
            }
        }
    }

    private boolean inRegion(int index) {
        // Checking filled first lets a fill colour equal to the target colour still end.
        return !filled[index] && picture[index] == targetColor && picture[index] != outlineColor;
    }
}
