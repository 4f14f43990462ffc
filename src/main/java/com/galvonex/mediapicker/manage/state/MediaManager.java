/*
 * Process-wide singleton holding picker state shared across screens: the selected files, the
 * current folder, the edited-path map and the send-original flag. The getters lazily create the
 * collections so they never return null. onRelease empties everything, so the next getter starts
 * fresh.
 */
package com.galvonex.mediapicker.manage.state;

import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.MediaFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类功能：用于暂存数据的类，状态
 */

public class MediaManager {

    private HashMap<String, String> editedMap;//保存编辑的信息

    /** 已选的BMediaFile */
    private List<BMediaFile> selectedFiles;

    /**
     * 当前的Folder
     */
    private MediaFolder currentFolder;

    private boolean original;//是否发送原图

    private MediaManager() {
    }

    private static volatile MediaManager instance = null;


    /**
     * Double-checked locking on a volatile field creates one instance even when threads race on
     * the first call; later calls skip the lock.
     */
    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }

    public void setCurrentFolder(MediaFolder currentFolder) {
        this.currentFolder = currentFolder;
    }

    /**
     * Returns the live list, so callers add and remove selections on it directly.
     */
    public List<BMediaFile> getMediaFiles() {
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }
        return selectedFiles;
    }

    public MediaFolder getCurrentFolder() {
        return currentFolder;
    }

    public HashMap<String, String> getEditedMap() {
        if (editedMap == null) {
            editedMap = new HashMap<>();
        }
        return editedMap;
    }

    public boolean isOpenOrigin() {
        return original;
    }

    public void setOpenOrigin(boolean original) {
        this.original = original;
    }

    /**
     * Releases the folder, empties both collections and resets the original flag to false.
     */
    public void onRelease() {
        if (currentFolder != null) {
            currentFolder.release();
            currentFolder = null;
        }
        if (selectedFiles != null) {
            // The list is cleared before being dropped, so any holder of the old reference sees it
            // empty rather than with stale selections.
            selectedFiles.clear();
            selectedFiles = null;
        }
        if (editedMap != null) {
            editedMap.clear();
            editedMap = null;
        }
        original = false;
    }
}
