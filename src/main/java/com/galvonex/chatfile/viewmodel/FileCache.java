/*
 * Holds the browsing state for a group's file list: status flags, the chosen files keyed by
 * string, and a stack of folder navigation entries with a default root at the bottom.
 * pushFolderNav and popFolderNav move through that stack, and getCurrentFolderNav reads its top.
 */
package com.galvonex.chatfile.viewmodel;

import android.text.TextUtils;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.chatfile.data.FolderNav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网盘文件缓存
 */
public class FileCache implements FileBrowseState<KdFileInfo> {

    private boolean allLoaded;
    private boolean searching;
    private boolean refreshing;
    private boolean selectMode;
    private boolean mIsGroupAdmin;
    private HashMap<String, KdFileInfo> selectedFiles;
    private List<FolderNav> navList;
    private String mGroupId;

    /**
     * Built lazily with the default root as its only entry. Once clearNavList empties it, it stays
     * empty, because only a null list gets rebuilt.
     */
    private List<FolderNav> getNavList() {
        if (navList == null) {
            navList = new ArrayList<>();
            navList.add(FolderNav.getFirstDefault());
        }
        return navList;
    }

    /**
     * 路径回退时，删除重复的导航对象，导航是以folderId标识的，要确保不可重复
     *
     * @param folderNav 文件夹导航对象
     */
    public List<FolderNav> pushFolderNav(FolderNav folderNav) {
        List<FolderNav> list = getNavList();
        int index = -1;
        for (int i = 0, size = list.size(); i < size; i++) {
            FolderNav navItem = list.get(i);
            if (TextUtils.equals(navItem.folderId, folderNav.folderId)) {
                index = i;
                break;
            }
        }
        // Pushing a folder that is already on the stack cuts back to it: [root, A, B] plus A gives
        // [root, A]. The kept list is a subList view of the old list, not a copy.
        if (index >= 0) {
            list = list.subList(0, index + 1);
        } else {
            list.add(folderNav);
        }
        navList = list;
        return list;
    }


    /**
     * True at the root, and also when the stack is empty.
     */
    public boolean isAtRoot() {
        return getNavList().size() <= 1;
    }


    /**
     * Reads navList directly instead of through getNavList, so no root is created here. It removes
     * the top entry and returns the new top, or null when none remains.
     */
    public FolderNav popFolderNav() {
        if (!ResourceUtils.isEmpty(navList)) {
            navList.remove(navList.size() - 1);
        }
        if (!ResourceUtils.isEmpty(navList)) {
            return navList.get(navList.size() - 1);
        }
        return null;
    }

    @Override
    public boolean isAllLoaded() {
        return allLoaded;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isSearching() {
        return searching;
    }

    @Override
    public HashMap<String, KdFileInfo> getSelectedFiles() {
        // Created on first use, so callers can add to the returned map directly;
        // clearSelectedFiles empties the map without replacing it.
        if (selectedFiles == null) {
            selectedFiles = new HashMap<>();
        }
        return selectedFiles;
    }

    public void clearSelectedFiles() {
        if (selectedFiles != null) {
            selectedFiles.clear();
        }
    }

    public FolderNav getCurrentFolderNav() {
        List<FolderNav> navList = getNavList();
        FolderNav current = null;
        // Stays null after clearNavList has emptied the stack.
        if (navList.size() > 0) {
            current = navList.get(navList.size() - 1);
        }
        return current;
    }

    public void clearNavList() {
        if (navList != null) {
            navList.clear();
        }
    }

    @Override
    public boolean isSelectMode() {
        return selectMode;
    }

    public void setAllLoaded(boolean allLoaded) {
        this.allLoaded = allLoaded;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setGroupAdmin(boolean groupAdmin) {
        mIsGroupAdmin = groupAdmin;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @Override
    public boolean isGroupAdmin() {
        return mIsGroupAdmin;
    }

    public void setGroupId(String mGroupId) {
        this.mGroupId = mGroupId;
    }
}
