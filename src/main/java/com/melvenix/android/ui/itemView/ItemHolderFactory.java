/*
 * Maps an adapter view type to a new item holder. Values 0 and 1 give the chat file and image
 * holders, 2 and 3 the share file and image holders, 4 and 5 the sign-in point and group holders,
 * and 6 the chat directory holder. Any other value returns null.
 */
package com.melvenix.android.ui.itemView;

import android.app.Activity;
import android.view.ViewGroup;

import com.galvonex.checkin.viewholder.SignGroupItemHolder;
import com.galvonex.checkin.viewholder.SignPointItemHolder;

public class ItemHolderFactory {

    public static BaseRecyclerItemHolder create(Activity mActivity, ViewGroup parent, int viewType,
            BaseRecyclerItemHolder.ItemListener listener) {
        switch (viewType) {
        case 0:
            return new ChatFileItemHolder(mActivity, parent, listener);
        case 1:
            return new ChatImgItemHolder(mActivity, parent, listener);
        case 2:
            return new ShareFileItemHolder(mActivity, parent, listener);
        case 3:
            return new ShareImgItemHolder(mActivity, parent, listener);
        case 4:
            // For types 4 and 5 the listener must also implement OnItemClickListener, or this cast
            // throws ClassCastException.
            return new SignPointItemHolder(parent, (BaseRecyclerItemHolder.OnItemClickListener) listener);
        case 5:
            return new SignGroupItemHolder(parent, (BaseRecyclerItemHolder.OnItemClickListener) listener);
        case 6:
            return new ChatDirectryItemHolder(mActivity, parent, listener);
        }
        return null;
    }
}
