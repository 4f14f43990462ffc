/*
 * A bottom action dialog whose items are its stored source list, cast back to ActionItem. A
 * selection goes to an optional listener. setItems stores the list and refreshes the shown
 * actions.
 */
package com.galvonex.im;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.ui.action.AbsMV1ActionBottomDialog;
import com.galvonex.ui.action.ActionItem;

import java.util.List;

public class ImageFrameDialog extends AbsMV1ActionBottomDialog {
    public static final String TAG = "ImageFrameDialog";
    private OnItemClickListener itemClickListener;

    public static ImageFrameDialog newInstance() {
        return new ImageFrameDialog();
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public ImageFrameDialog setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    @Override
    protected List<ActionItem> getActionItems() {
        return ResourceUtils.cast(getSource());
    }

    @Override
    protected void onActionSelected(int position, ActionItem item) {
        // With no listener set, a selection is ignored.
        if (null != itemClickListener) {
            itemClickListener.onItemClick(item);
        }
    }

    public void setItems(List<ActionItem> items) {
        // The source is set first, so getActionItems returns this same list.
        setSource(items);
        refreshActions(null, items);
    }

    public interface OnItemClickListener {
        void onItemClick(ActionItem action);
    }
}
