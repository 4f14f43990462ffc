/*
 * A bottom action dialog whose entries are string resource ids given through setSource, with each
 * id serving as both an item's label and its payload. Picking an item hands that id back to the
 * OnFilterSelectListener, so callers match on the same constants they supplied.
 * setOnFilterSelectListener returns the dialog so it can be chained.
 */
package com.galvonex.search.file;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.module.search.R;
import com.galvonex.ui.action.AbsMV1ActionBottomDialog;
import com.galvonex.ui.action.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterDialog extends AbsMV1ActionBottomDialog {
    public static final String TAG = "SearchFilterDialog";

    private OnFilterSelectListener listener = null;

    public SearchFilterDialog() {
        super();
    }

    public static SearchFilterDialog newInstance() {
        SearchFilterDialog dialog = new SearchFilterDialog();
        return dialog;
    }

    public SearchFilterDialog setOnFilterSelectListener(OnFilterSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected List<ActionItem> getActionItems() {
        List<ActionItem> actionItems = new ArrayList<>();

        // The source must hold Integer resource ids; any other element type fails when unboxed to
        // int.
        for (int id : (List<Integer>) getSource()) {
            actionItems.add(new ActionItem(ResourceUtils.getString2(id), R.color.fc1, -1, id));
        }

        return actionItems;
    }

    @Override
    protected void onActionSelected(int position, ActionItem actionItem) {
        int id = (int) actionItem.getSource();

        // With no listener set, the selection is ignored.
        if (listener != null) {
            listener.onSelected(id);
        }
    }

    public interface OnFilterSelectListener {
        void onSelected(int id);
    }

}
