package com.ralmelor.helpers.DragAndDrop;

/**
 * An adapter whose rows can be moved by drag and dismissed.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
