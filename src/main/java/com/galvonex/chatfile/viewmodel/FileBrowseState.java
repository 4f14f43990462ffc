/*
 * Read-only view of a file list's browsing state: the loaded, refreshing, searching and
 * select-mode flags, the selected files, and the group.
 */
package com.galvonex.chatfile.viewmodel;

import java.util.HashMap;

/**
 * 文件浏览状态接口
 * @param <T> 文件对象
 */
public interface FileBrowseState<T> {

    boolean isAllLoaded();

    boolean isRefreshing();

    boolean isSearching();

    HashMap<String, T> getSelectedFiles();

    boolean isSelectMode();

    String getGroupId();

    boolean isGroupAdmin();
}
