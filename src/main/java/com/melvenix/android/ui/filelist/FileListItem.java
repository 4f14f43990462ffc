/*
 * Row model for FileItemList. The file, a shared flag and the item type are fixed at construction,
 * while selectable and checked start false and are changed by the list.
 */
package com.melvenix.android.ui.filelist;

import com.melvenix.android.domain.KdFileInfo;

public class FileListItem extends ListItem {

    private KdFileInfo fileInfo = null;
    private boolean shared = false;
    private boolean checked = false;
    /**
     * Set to true by FileItemList when the list is checkable.
     */
    private boolean selectable = false;
    private int itemType;

    public FileListItem(KdFileInfo fileInfo, boolean shared, int itemType) {
        this.fileInfo = fileInfo;
        this.shared = shared;
        this.itemType = itemType;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public KdFileInfo getFileInfo() {
        return fileInfo;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
