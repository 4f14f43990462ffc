/*
 * Builds a list of FileListItem rows and tracks which file is checked. The checkable flag is read
 * when addFiles runs, so setCheckable must come first to make those rows selectable. The lookup
 * methods cast every entry to FileListItem.
 */
package com.melvenix.android.ui.filelist;

import com.melvenix.android.domain.KdFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 云文件Item列表的数据类
 */
public class FileItemList {

    private List<ListItem> items = new ArrayList<ListItem>();

    private boolean checkable = false;// 可勾选的

    public void addFiles(List<KdFileInfo> fileList, boolean shared, int type) {
        for (KdFileInfo fileInfo : fileList) {
            FileListItem fileItem = new FileListItem(fileInfo, shared, type);
            if (checkable) {
                // Only turns selection on; with checkable false the row keeps its default of
                // false.
                fileItem.setSelectable(true);
            }
            items.add(fileItem);
        }
    }

    public void clear() {
        items.clear();
    }

    public List<ListItem> getItems() {
        return items;
    }

    public KdFileInfo getCheckedFile() {
        for (ListItem listItem : items) {
            FileListItem item = (FileListItem) listItem;
            // Returns the first checked row's file, or null when none is checked.
            if (item.isChecked()) {
                return item.getFileInfo();
            }
        }
        return null;
    }

    /**
     * 取消所有选中的文件
     */
    public void uncheckAll() {
        for (ListItem listItem : items) {
            FileListItem item = (FileListItem) listItem;
            item.setChecked(false);
        }
    }

    /***
     * 选中单个元素
     */
    public void checkFile(KdFileInfo fileInfo) {
        for (ListItem listItem : items) {
            FileListItem item = (FileListItem) listItem;

            // Matches by fileId and checks every match without unchecking others; call uncheckAll
            // first to keep a single selection.
            if (fileInfo.getFileId().equals(item.getFileInfo().getFileId())) {
                item.setChecked(true);
            }
        }
    }

    public int getSize() {
        return items.size();
    }

    public KdFileInfo getFileInfo(int position) {
        // Positions at or past the end give null; position must not be negative.
        if (position < items.size()) {
            return ((FileListItem) items.get(position)).getFileInfo();
        }
        return null;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }
}
