/*
 * A ready-made action sheet that takes its items as varargs and reports the chosen row's position
 * and source object to a listener. The items travel through the base class's source slot. setItems
 * must therefore be called before the sheet is shown, and setSource should not be used alongside
 * it.
 */
package com.galvonex.ui.action;

import java.util.Arrays;
import java.util.List;

public class CommActionBottomDialog extends AbsMV1ActionBottomDialog {


    private ItemClickListener clickListener = null;

    public static CommActionBottomDialog newInstance(){
        return new CommActionBottomDialog();
    }

    public CommActionBottomDialog setOnItemClickListener(ItemClickListener listener){
        this.clickListener = listener;
        return this;
    }

    public CommActionBottomDialog setItems(ActionItem... items){
        // Stores the items as the base class's source object; getActionItems casts that object
        // back to a list.
        return (CommActionBottomDialog) setSource(Arrays.asList(items));
    }

    @Override
    protected List<ActionItem> getActionItems() {
        return (List<ActionItem>) getSource();
    }

    @Override
    protected void onActionSelected(int position, ActionItem item) {
        if(clickListener != null){
            // Passes the item's own source object rather than the item, so listeners receive the
            // last constructor argument given to ActionItem.
            clickListener.onItemClick(position, item.getSource());
        }
    }

    public interface ItemClickListener{
        void onItemClick(int position, Object res);
    }
}
