package com.ralmelor.helpers.DragAndDrop;

/**
 * A row that can be dragged; told when the drag picks it up and when it lets it go.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
