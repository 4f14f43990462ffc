/*
 * Multi-type adapter for the organization list that adds touch handling to org rows. A quick tap
 * selects the org, and a move made after holding past 500 ms hands the row to the drag listener.
 * items keeps the same list reference that is passed to the superclass. dragPosition records where
 * the current touch started; onDrop, and moveItem on a rejected target, both report that start
 * together with the target.
 */
package com.galvonex.contact.navorg.providers;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.galvonex.contact.navorg.items.OrganStructItem;
import com.galvonex.log.Logger;

import java.util.List;

import yzj.multitype.MultiTypeAdapter;

public class OrganStructMainAdapter  extends MultiTypeAdapter {
    /**
     * Adapter position captured on ACTION_DOWN and reused by moveItem and onDrop as the start of
     * the drag.
     */
    private int dragPosition;
    private OrganStructMainAdapterListener dragListener;
    private List<Object> items;

    public OrganStructMainAdapter(List<Object> items) {
        super(items);
        this.items=items;
    }

    public void setDragListener(OrganStructMainAdapterListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface OrganStructMainAdapterListener {

        void onDragStarted(RecyclerView.ViewHolder itemHolder);

        void onOrgSelected(OrgInfo orgInfo);

        void onItemMoved(int startPostion, int duplicatePosition);
    }

    /**
     * Only an org row is a valid target. Otherwise the listener gets the touch-down position and
     * the target, and nothing moves. The item ends at the target index, so moving 1 to 4
     * puts the item at index 4.
     */
    public boolean moveItem(int startPosition, int nextPosition) {
        // The listener is used without a null check, so setDragListener must have been called
        // before any move.
        if (!isOrgItem(nextPosition)) {
            dragListener.onItemMoved(dragPosition, nextPosition);
            return false;
        }

        // The item is removed and then inserted. Moving 4 to 1 puts the item at index 1 and shifts
        // the old rows 1 to 3 down to 2 to 4.
        Object changeObject = items.remove(startPosition);

        items.add(nextPosition, changeObject);
        // notifyItemMoved lets RecyclerView animate the single move instead of rebinding the whole
        // list.
        notifyItemMoved(startPosition, nextPosition);
        return true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // Only org rows get the touch handler, and only once a listener exists.
        if (!isOrgItem(position)) {
            return;
        }
        if (dragListener == null) {
            return;
        }
        View itemView = viewHolder.itemView;
        // The row layout may lack this view, so each use below checks it for null.
        final RelativeLayout rootLayout = (RelativeLayout)itemView.findViewById(R.id.rl_contain_root);

        if (itemView != null) {
            itemView.setOnTouchListener(new View.OnTouchListener() {
                // Per-row touch state: the time of the last ACTION_DOWN, and the 500 ms threshold
                // that separates a tap from a drag.
                long lastDownTime = 0L;
                long longPressDuration = 500L;
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            if (rootLayout != null) {
                                rootLayout.setPressed(true);
                            }
                            // The position is the row's current adapter position at touch-down.
                            dragPosition = viewHolder.getAdapterPosition();
                            lastDownTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 交接事件回调

                            if(System.currentTimeMillis()-lastDownTime > longPressDuration){
                                dragListener.onDragStarted(viewHolder);
                                return true;
                            }
                            if (rootLayout != null) {
                                rootLayout.setPressed(false);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (rootLayout != null) {
                                rootLayout.setPressed(false);
                            }
                            // An up before 500 ms counts as a tap: down at t=0 and up at t=300
                            // selects the org. An up at 500 ms or later only clears the pressed
                            // state.
                            if(System.currentTimeMillis()-lastDownTime < longPressDuration) {
                                // 单击事件
                                int currentPosition = viewHolder.getAdapterPosition();
                                // The position is read again at release and checked, because the
                                // row may have moved or been detached, in which case it is -1.
                                if (items == null || items.isEmpty() || currentPosition >= items.size() || currentPosition < 0) {
                                    break;
                                }
                                if (items.get(currentPosition) instanceof OrganStructItem) {
                                    OrganStructItem structItem = (OrganStructItem) items.get(currentPosition);
                                    dragListener.onOrgSelected(structItem.getOrgInfo());
                                }
                            }
                            break;
                        default:
                            if (rootLayout != null) {
                                rootLayout.setPressed(false);
                            }
                            break;

                    }
                    // Every event is consumed, so the row's own click handling never runs; taps
                    // are handled inside this listener instead.
                    return true;
                }
            });
        }


    }


    /**
     * Reports the touch-down position and the drop position without moving anything itself.
     */
    public void onDrop(int moveFromPosition) {
        Logger.d("OrganStructMainAdapter:ondropListener");
        dragListener.onItemMoved(dragPosition, moveFromPosition);
    }

    /**
     * True when the position holds an OrganStructItem; a null list or a position past the end
     * gives false.
     */
    public boolean isOrgItem(int position){
        return items != null && position < items.size() && items.get(position) instanceof OrganStructItem;
    }

    public void onDragStart(int ditem) {
    }
}
