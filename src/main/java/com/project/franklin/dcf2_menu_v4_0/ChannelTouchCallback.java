/*
 * Adds drag and swipe handling to the channel RecyclerView. In a grid layout, items can be dragged
 * in four directions to reorder the adapter's channel list. In any other layout, they can be
 * swiped left or right, which asks the controller to delete that channel. A touched item turns
 * light grey during the gesture and goes back to white once released.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;

class ChannelTouchCallback extends ItemTouchHelper.Callback {

    final MainActivity activity;

    ChannelTouchCallback(MainActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The grey highlight is set only for a drag or swipe state; clearView restores white when
        // the gesture ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
           viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                     RecyclerView.ViewHolder viewHolder,
                     RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The item moves one step at a time, shifting the others by one. For example, moving from
        // 1 to 4 swaps (1,2), (2,3), (3,4), so the item ends at 4 and the items that were at 2 to
        // 4 move to 1 to 3.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(activity.channelAdapter.getChannels(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(activity.channelAdapter.getChannels(), i, i - 1);
            }
        }
        // Only the adapter's list is reordered here; no command is sent to the controller for a
        // move.
        activity.channelAdapter.notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
        // Drag and swipe never both apply: grid layouts get only drag, and every other layout gets
        // only swipe.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = 0;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder,int direction) {
        int position = viewHolder.getAdapterPosition();
        // the list is shown in reverse order of the channel indices
        int i = activity.controller.getChannelManager().getChannelCount() - position;
        // With 5 channels, swiping position 0 gives i = 5 and sends index 4, while position 4
        // sends index 0. The item is not removed from the adapter here; only the delete command is
        // sent.
        activity.controller.sendCmdMessage(MessageType.CTRL_DELETE_CHANNEL, null,i-1,0,0);
    }
}
