/*
 * Connects RecyclerView's ItemTouchHelper to the ItemTouchHelperAdapter and
 * ItemTouchHelperViewHolder interfaces. ItemTouchHelper asks it which gestures are allowed and
 * reports each drag step and finished swipe, which it passes to the adapter as adapter positions.
 * The row's view holder is told when a drag picks it up and when the gesture ends.
 */
package com.lanlevio.tech.mp3.converter.Utility;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.mp3.converter.mInterface.ItemTouchHelperAdapter;
import com.lanlevio.tech.mp3.converter.mInterface.ItemTouchHelperViewHolder;

/**
 * Passes up/down drags and sideways swipes to the adapter. Drags are started by the adapter's
 * touch listener, not by a long press.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drags are vertical only, so rows can be reordered but not moved sideways; swipes are
        // allowed in both horizontal directions.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // Called for each step of a drag with the two positions involved; returning true tells
        // ItemTouchHelper the move took place, so the drag goes on from the new position.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Both swipe directions lead to the same dismiss; the direction is not read.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag marks the row; the start of a swipe goes straight to the base
        // class.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The base class resets the view first, and the holder then clears its drag mark, once the
        // drag or swipe is over.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
