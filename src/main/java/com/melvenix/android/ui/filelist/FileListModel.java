/*
 * Builds a list of FileItem rows from files, each made selectable according to the checkable flag
 * fixed in the constructor. The add methods differ in which FileItem constructor they use: some
 * pass a FileType, some an int item type, and some mark rows checked either by position or by
 * matching a list of already chosen files. All of them append to the same list, so calls add up
 * until clear. The lookup methods cast every entry to FileItem.
 */
package com.melvenix.android.ui.filelist;

import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.ui.viewHolder.KdFileMainViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的云文件 列表的数据类 公共类
 */

public class FileListModel {

    private List<ListItem> items;
    private boolean checkable = false;

    public FileListModel(boolean checkable) {
        this.checkable = checkable;
        items = new ArrayList<>();
    }

    /**
     * Compares getTpOrFileId values ignoring case; returns false for an empty list.
     */
    private boolean containsFile(List<KdFileInfo> checkedFiles, KdFileInfo item) {
        for (KdFileInfo file : checkedFiles) {
            if (file.getTpOrFileId().equalsIgnoreCase(item.getTpOrFileId())) {
                return true;
            }
        }
        return false;
    }

    public void addFilesOfType(List<KdFileInfo> fileList, KdFileMainViewHolder.FileType fileType) {
        for (KdFileInfo fileInfo : fileList) {
            FileItem fileItem = new FileItem(fileInfo, checkable, fileType);
            items.add(fileItem);
        }
    }

    public void addFilesWithCheckedPositions(List<KdFileInfo> fileList, List<Integer> checkedPositions, int type) {
        for (KdFileInfo fileInfo : fileList) {
            FileItem fileItem = new FileItem(fileInfo, checkable, type);
            items.add(fileItem);
        }

        // Positions index the whole list, not only this batch: with 3 rows already present and 2
        // added, position 0 checks an older row and position 5 throws.
        for (int position : checkedPositions) {
            FileItem fileItem = (FileItem) items.get(position);
            fileItem.setChecked(true);
        }
    }

    public void addFilesWithSelection(List<KdFileInfo> fileList, List<KdFileInfo> checkedFiles, KdFileMainViewHolder.FileType fileType) {
        for (KdFileInfo fileInfo : fileList) {
            FileItem fileItem;
            // A file is pre-checked only when the model is checkable and it appears in a non-empty
            // checkedFiles; otherwise the row starts unchecked.
            if (checkable && checkedFiles != null && !checkedFiles.isEmpty() && containsFile(checkedFiles, fileInfo)) {
                fileItem = new FileItem(fileInfo, checkable, true, fileType);
                items.add(fileItem);
            } else {
                fileItem = new FileItem(fileInfo, checkable, false, fileType);
                items.add(fileItem);
            }
        }
    }

    public void addFilesSimple(List<KdFileInfo> fileList) {
        for (KdFileInfo fileInfo : fileList) {
            // Rows get the default item type 2 and no FileType.
            FileItem fileItem = new FileItem(fileInfo, checkable);
            items.add(fileItem);
        }
    }


    public void clear() {
        items.clear();
    }

    public List<ListItem> getItems() {
        return items;
    }

    public void addFilesWithSelectionType(List<KdFileInfo> fileList, List<KdFileInfo> checkedFiles, int fileType) {
        for (KdFileInfo fileInfo : fileList) {
            FileItem fileItem;
            if (checkable && checkedFiles != null && !checkedFiles.isEmpty() && containsFile(checkedFiles, fileInfo)) {
                // Here fileType is an int, so these calls resolve to the int-type constructors and
                // it becomes the row's item type, while the FileType stays TYPE_NONE.
                fileItem = new FileItem(fileInfo, checkable, true, fileType);
                items.add(fileItem);
            } else {
                fileItem = new FileItem(fileInfo, checkable, fileType);
                items.add(fileItem);
            }
        }
    }

    public void addFilesOfTypeInt(List<KdFileInfo> fileList, int fileType) {
        for (KdFileInfo fileInfo : fileList) {
            // The int fills the item type; the FileType stays TYPE_NONE.
            FileItem fileItem = new FileItem(fileInfo, checkable, fileType);
            items.add(fileItem);
        }
    }

    public void addFilesWithChecked(List<KdFileInfo> fileList, List<Integer> checkedPositions) {
        for (KdFileInfo fileInfo : fileList) {
            FileItem fileItem = new FileItem(fileInfo, checkable);
            items.add(fileItem);
        }

        // Same position rule as above: indexes count rows added by earlier calls too.
        for (int position : checkedPositions) {
            FileItem fileItem = (FileItem) items.get(position);
            fileItem.setChecked(true);
        }
    }

    public void addFilesWithSelectionOnly(List<KdFileInfo> fileList, List<KdFileInfo> checkedFiles) {
        for (KdFileInfo fileInfo : fileList) {
            FileItem fileItem;
            if (checkable && checkedFiles != null && !checkedFiles.isEmpty() && containsFile(checkedFiles, fileInfo)) {
                fileItem = new FileItem(fileInfo, checkable, true);
                items.add(fileItem);
            } else {
                fileItem = new FileItem(fileInfo, checkable);
                items.add(fileItem);
            }
        }
    }

    public int getSize() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public KdFileInfo getFileInfo(int position) {
        // Null for positions at or past the end; a negative position is passed to get and throws.
        if (position < items.size()) {
            return ((FileItem) items.get(position)).getFileInfo();
        }
        return null;
    }

    public FileItem getItem(int position) {
        if (position < items.size()) {
            return (FileItem) items.get(position);
        }
        return null;
    }
}
