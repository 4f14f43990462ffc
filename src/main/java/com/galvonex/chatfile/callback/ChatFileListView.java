/*
 * Contract a file list view offers its presenter: paging, selection, sorting, search, current
 * folder and group details, plus the inherited item callbacks. T is the list item type and V the
 * folder type.
 */
package com.galvonex.chatfile.callback;

import java.util.HashMap;
import java.util.List;

/**
 * 描述：定义列表数据操作事件在presenter层的回调
 */
public interface ChatFileListView<T, V> extends FileActionCallback<T, V> {

    HashMap<String, T> getItemMap();

    boolean hasMore();

    boolean isSelectionMode();

    boolean isEditable();

    int getSortType();

    boolean isSearching();

    V getCurrentFolder();

    String getFolderId();

    String getFolderName();

    String getGroupId();

    boolean isGroupAdmin();

    /**
     * Appends a loaded page to the list.
     */
    void addItems(List<T> items);
}
