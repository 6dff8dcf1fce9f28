package com.prirarix.whistle.common.utils.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.prirarix.whistle.common.utils.adapter.DragViewHolder;

/**
 * Lets the {@link DragViewHolder} rows be dragged in any direction (header rows stay put) and hands
 * each move to an {@link ItemMoveListener}, which reorders the data. No swiping.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /** Reorders the data for a row dragged from one adapter position to another. */
    public interface ItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    private final ItemMoveListener listener;
    /** Whether a long press starts a drag; otherwise only startDrag does. */
    public boolean longPressDrag;

    public ItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    private static boolean draggable(RecyclerView.ViewHolder holder) {
        return holder instanceof DragViewHolder && ((DragViewHolder) holder).dragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(draggable(viewHolder) ? dragFlags : 0, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return draggable(target);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDrag;
    }
}
