/*
 * Base for group file list adapters. It holds the item list inherited from MultiItemTypeAdapter
 * and a FileBrowseState data provider, and answers the list view's questions about selection,
 * paging and the group by asking that provider. Edits to the list and swaps of the provider run
 * under one lock and then notify the RecyclerView.
 */
package com.galvonex.chatfile.ui.adapter2;

import android.app.Activity;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.chatfile.callback.ChatFileListView;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.viewmodel.FileBrowseState;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class BaseGFTabAdapter<T extends KdFileInfo, Z extends PageParams, V extends FileBrowseState<T>>
        extends MultiItemTypeAdapter<T> implements ChatFileListView<T,Z> {

    /**
     * The lock is static, so it is shared by every instance of every subclass rather than held per
     * adapter.
     */
    private static final Object lock = new Object();

    /**
     * Every getter that reads the provider dereferences it, so it must be non-null before the list
     * view asks anything.
     */
    private V dataProvider;

    public BaseGFTabAdapter(Activity context, List<T> kdFileInfos, V dataProvider) {
        super(context, kdFileInfos);
        this.dataProvider = dataProvider;
    }

    public void setDataProvider(V dataProvider) {
        synchronized (lock) {
            this.dataProvider = dataProvider;
            notifyDataSetChanged();
        }
    }

    @Override
    public HashMap<String, T> getItemMap() {
        return dataProvider.getSelectedFiles();
    }

    @Override
    public boolean hasMore() {
        // More pages remain while the provider has not loaded everything.
        return !dataProvider.isAllLoaded();
    }

    @Override
    public boolean isSelectionMode() {
        return dataProvider.isRefreshing();
    }

    @Override
    public boolean isEditable() {
        return dataProvider.isSearching();
    }

    @Override
    public int getSortType() {
        return mDatas.size();
    }

    @Override
    public boolean isSearching() {
        return dataProvider.isSelectMode();
    }

    @Override
    public void addItems(List<T> items) {
        synchronized (lock) {
            // Null or empty input, or a null list, returns without notifying.
            if (ResourceUtils.isEmpty(items) || mDatas == null) {
                return;
            }
            mDatas.addAll(items);
            // Notifies only the appended range: with 10 items and 3 added, the size becomes 13 and
            // positions 10 to 12 are inserted.
            notifyItemRangeInserted(mDatas.size() - items.size(), items.size());
        }
    }

    public void replaceItems(List<T> items) {
        synchronized (lock) {
            if (mDatas != null) {
                mDatas.clear();
                // A null or empty list leaves the adapter empty, but the change is still notified.
                if (!ResourceUtils.isEmpty(items)) {
                    mDatas.addAll(items);
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getGroupId() {
        return dataProvider.getGroupId();
    }

    @Override
    public boolean isGroupAdmin() {
        return dataProvider.isGroupAdmin();
    }

    public void onRelease() {
        if (mDatas != null) {
            mDatas.clear();
        }
    }

    /**
     * Unlike replaceItems, this notifies even when the list is null.
     */
    public void reset() {
        synchronized (lock) {
            if (mDatas != null) {
                mDatas.clear();
            }
            notifyDataSetChanged();
        }
    }
}
