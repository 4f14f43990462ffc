/*
 * Base for the chat-file row delegates: it keeps the host activity and a ChatFileListView
 * callback. Each query method forwards to one callback getter and falls back to false, 0 or null
 * when the callback is null, so subclasses can call them safely while binding.
 */
package com.galvonex.chatfile.ui.adapter;

import android.app.Activity;

import com.galvonex.chatfile.callback.ChatFileListView;
import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;

import java.util.HashMap;

public abstract class BaseFileAdapter<T, V> implements RecyclerItemDelegate<T> {
    protected  Activity mAct;
    protected ChatFileListView<T, V> callback;

    BaseFileAdapter(Activity act, ChatFileListView<T, V> callback) {
        mAct = act;
        this.callback = callback;
    }
    /**
     * Select mode here is whatever callback.isSearching() reports; the subclasses use it to show the
     * check box and to route taps into selection.
     */
    boolean isSelectMode() {
        return callback != null
                && callback.isSearching();
    }
    /**
     * Reports callback.isSelectionMode(), and isSearching below reports callback.isEditable().
     */
    boolean isBrowsing() {
        return callback != null
                && callback.isSelectionMode();
    }
    boolean isSearching() {
        return callback != null
                && callback.isEditable();
    }
    /**
     * Subclasses treat this value, callback.getSortType(), as the row count when they decide which
     * row carries the load-more footer.
     */
    int getItemCount() {
        return callback != null ? callback.getSortType() : 0;
    }
    V getFooter() {
        return callback != null ? callback.getCurrentFolder() : null;
    }
    boolean hasFooter() {
        return callback != null && callback.hasMore();
    }

    HashMap<String, T> getSelectedMap() {
        return callback != null ? callback.getItemMap() : null;
    }

    String getGroupId() {
        return callback != null ? callback.getGroupId() : null;
    }

    boolean isGroupAdmin() {
        return callback != null && callback.isGroupAdmin();
    }
}
