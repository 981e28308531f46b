package com.ralmelor.helpers.DragAndDrop;

import android.support.v7.widget.RecyclerView;

/**
 * Starts dragging a row, from its drag handle.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
