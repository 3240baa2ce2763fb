/*
 * Drives swipe gestures on list rows through ItemTouchHelper. Drag-and-drop is off, and horizontal
 * swipes are allowed only while no accessibility service is enabled and only for rows whose holder
 * reports the SYNCING state. While a swipe runs, the callbacks draw and reset only the holder's
 * swipeable foreground view and pick the start or end icon from the swipe direction. On completion
 * the adapter position goes to the adapter if it implements ItemSwipeHelperAdapter. The drawing
 * callbacks cast every holder to ClockedTimesAdapter.ViewHolder, so the list must use that holder
 * type.
 */
package de.meldalio.it.zeit.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import de.meldalio.it.zeit.adapter.ClockedTimesAdapter;
import de.meldalio.it.zeit.models.ClockedTime;

/**
 * ItemTouchHelper callback for UX swipe response.
 */
public class ItemSwipeCallback extends ItemTouchHelper.Callback {

    /**
     * Adapter told about completed swipes; it gets the callback only if it implements
     * ItemSwipeHelperAdapter.
     */
    private final RecyclerView.Adapter adapter;

    public ItemSwipeCallback(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Rows are never picked up by long press, and onMove also refuses every move.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * Swipe Movement direction
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are always zero; zero swipe flags turn swiping off for this row.
        int swipeFlags = getSwipeDirs(recyclerView, viewHolder);

        return makeMovementFlags(0, swipeFlags);
    }

    /**
     * Swipe direction definition
     */
    private int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        AccessibilityManager aManager = (AccessibilityManager) recyclerView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        // With any accessibility service enabled, swiping is turned off for every row.
        if (aManager.isEnabled()) {
            return 0;
        } else {
            // Holders of another type keep this default, so they stay swipeable in both
            // directions.
            ClockedTime.SyncState state = ClockedTime.SyncState.SYNCING;
            if (viewHolder instanceof ClockedTimesAdapter.ViewHolder) {
                state = ((ClockedTimesAdapter.ViewHolder) viewHolder).getSyncState();
            }
            if (state == ClockedTime.SyncState.SYNCING) {
                // START | END lets the row be swiped either way.
                return ItemTouchHelper.START | ItemTouchHelper.END;
            } else {
                return 0;
            }
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Executes the application specific logic when swipe is completed
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Adapters without ItemSwipeHelperAdapter get no callback at all.
        if (adapter instanceof ItemSwipeHelperAdapter) {
            ((ItemSwipeHelperAdapter)adapter).onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Resets only the foreground view, leaving the background with its icons untouched.
        ClockedTimesAdapter.ViewHolder holder = (ClockedTimesAdapter.ViewHolder) viewHolder;
        final View foregroundView = holder.getSwipeableView();

        getDefaultUIUtil().clearView(foregroundView);
    }

    /**
     * Item View UI changes in various Swipe states.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper calls this with a null holder when a selection is released, so only a
        // real selection is handled.
        if(viewHolder != null) {
            ClockedTimesAdapter.ViewHolder holder = (ClockedTimesAdapter.ViewHolder) viewHolder;
            final View foregroundView = holder.getSwipeableView();

            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    /**
     * Draw the custom Item View state DURING swipe, depending on the direction
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        ClockedTimesAdapter.ViewHolder holder = (ClockedTimesAdapter.ViewHolder) viewHolder;
        final View foregroundView = holder.getSwipeableView();

        // Positive dX is a swipe toward the end side, e.g. dX = 120 shows the start icon; zero or
        // negative dX shows the end icon.
        if (0 < dX) {
            holder.showStartIcon();
        } else {
            holder.showEndIcon();
        }

        // Only the foreground is moved by dX, so the background with the chosen icon shows behind
        // it.
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Draw over the swipeable foreground view of the Item View
     */
    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        ClockedTimesAdapter.ViewHolder holder = (ClockedTimesAdapter.ViewHolder) viewHolder;
        final View foregroundView = holder.getSwipeableView();

        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Do provide custom actions on Swipe, implement this interface in the adapter
     */
    public interface ItemSwipeHelperAdapter {
        /**
         * Receives the adapter position of the swiped row.
         */
        void onItemSwiped(int position);
    }
}
