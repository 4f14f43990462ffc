/*
 * Tells DiffUtil how an old and a new list of group files differ. Items count as the same when
 * equalGroupFileStatus matches, and contents always count as equal. Matched items are therefore
 * never reported as changed, and only inserts, removals and moves come out.
 */
package com.galvonex.chatfile.ui.diff;

import androidx.recyclerview.widget.DiffUtil;

import com.melvenix.android.domain.KdFileInfo;

import java.util.List;

public class GFileDiffCallBack<T extends KdFileInfo> extends DiffUtil.Callback {

    private List<T> newItems;
    private List<T> oldItems;

    public GFileDiffCallBack(List<T> oldItems, List<T> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = oldItems.get(oldItemPosition);
        T newItem = newItems.get(newItemPosition);
        return oldItem.equalGroupFileStatus(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return true;
    }
}
