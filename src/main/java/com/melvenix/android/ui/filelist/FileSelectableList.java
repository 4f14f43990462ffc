/*
 * Builds ShareFileListItem rows for files that can be chosen, pre-checking those already in
 * checkedFiles. Both checkable and checkedFiles are read as each row is added, so setCheckable and
 * setCheckedFiles must come before addFiles. Changing them later leaves existing rows unchanged.
 */
package com.melvenix.android.ui.filelist;

import com.melvenix.android.domain.KdFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选的云文件列表
 */
public class FileSelectableList {
    private List<ListItem> items = new ArrayList<ListItem>();
    private boolean checkable = false;// 可否勾选
    private List<KdFileInfo> checkedFiles;

    /**
     * 如果对应的文件已经在选中列表里，置为选中状态
     */
    private ShareFileListItem applyCheckState(ShareFileListItem fileItem) {
        if (checkable && checkedFiles != null) {
            for (KdFileInfo file : checkedFiles) {
                // Matches by getFileId with case-sensitive equals and stops at the first hit.
                if (file.getFileId().equals(fileItem.getFileInfo().getFileId())) {
                    fileItem.setChecked(true);
                    break;
                }
            }
        }
        // Turns selection on only; a non-checkable list leaves the row's default of false.
        if (checkable) {
            fileItem.setSelectable(checkable);
        }
        return fileItem;
    }

    public void clear() {
        items.clear();
    }

    public List<ListItem> getItems() {
        return items;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setCheckedFiles(List<KdFileInfo> checkedFiles) {
        // The list is kept as passed, not copied, so later edits to it affect later addFiles
        // calls.
        this.checkedFiles = checkedFiles;
    }

    /**
     * 添加文件
     *
     * @param fileList
     * @param deletable 可删除
     * @param editable  可编辑
     * @param shareable 可分享
     */
    public void addFiles(List<KdFileInfo> fileList, boolean deletable, boolean editable, boolean shareable) {
        for (KdFileInfo fileInfo : fileList) {
            ShareFileListItem fileItem = new ShareFileListItem(fileInfo, deletable, editable, shareable);
            items.add(applyCheckState(fileItem));
        }
    }

    public int getSize() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public KdFileInfo getFileInfo(int position) {
        if (position < items.size()) {
            // Null at or past the end.
            return ((ShareFileListItem) items.get(position)).getFileInfo();
        }
        return null;
    }
}
