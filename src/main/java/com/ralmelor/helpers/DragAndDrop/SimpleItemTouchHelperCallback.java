/*
 * ItemTouchHelper calls this callback during a drag. It lets only ItemTouchHelperViewHolder rows
 * move, and only vertically. It passes accepted moves to the adapter as adapter positions, and
 * tells the row when it is picked up and when it is released.
 */
package com.ralmelor.helpers.DragAndDrop;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Moves draggable rows up and down and hands each move to the adapter. Drags start from a row's
 * handle (OnStartDragListener), not by a long press; other rows, such as an ad slot, stay put.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With false, a drag starts only when ItemTouchHelper.startDrag is called, here through
        // OnStartDragListener.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe flags are 0 as well, so onSwiped is not reached by a swipe.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The first argument holds the drag flags, the second the swipe flags; other rows get 0
        // and cannot be dragged.
        return makeMovementFlags(viewHolder instanceof ItemTouchHelperViewHolder ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A row that is not draggable is never a valid target, so a dragged row cannot pass over
        // an ad slot; the adapter's answer decides whether the move counts.
        return target instanceof ItemTouchHelperViewHolder && adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release the state is idle and the view holder is null, so release is handled in
        // clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first and resets the row's drag drawing; then the row clears its own look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
