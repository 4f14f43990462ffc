/*
 * Row model for a file in the lists built by FileListModel. It holds the file, whether the row can
 * be selected, whether it is checked, an item type and a FileType. Constructors that take no int
 * type set the item type to 2, and only the FileType constructors change the default TYPE_NONE.
 * The FileType picks the folder icon, while the checked state together with the hosting Activity
 * picks the check icon.
 */
package com.melvenix.android.ui.filelist;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.galvonex.ui.viewHolder.KdFileMainViewHolder;

public class FileItem extends ListItem {

    private KdFileInfo fileInfo;
    private boolean checked;
    private boolean selectable;
    private int itemType;
    private KdFileMainViewHolder.FileType fileType = KdFileMainViewHolder.FileType.TYPE_NONE;

    public FileItem(KdFileInfo fileInfo, boolean selectable) {
        this.fileInfo = fileInfo;
        this.selectable = selectable;
        itemType = 2;
    }

    public FileItem(KdFileInfo fileInfo, boolean selectable, int type) {
        this.fileInfo = fileInfo;
        this.selectable = selectable;
        itemType = type;
    }

    public FileItem(KdFileInfo fileInfo, boolean selectable, KdFileMainViewHolder.FileType fileType) {
        this.fileInfo = fileInfo;
        this.selectable = selectable;
        itemType = 2;
        this.fileType = fileType;
    }

    public FileItem(KdFileInfo fileInfo, boolean selectable, boolean checked) {
        this.fileInfo = fileInfo;
        this.selectable = selectable;
        this.checked = checked;
        itemType = 2;
    }

    /**
     * A call such as new FileItem(info, true, true, 5) lands here, making 5 the item type and
     * leaving FileType at TYPE_NONE.
     */
    public FileItem(KdFileInfo fileInfo, boolean selectable, boolean checked, int type) {
        this.fileInfo = fileInfo;
        this.selectable = selectable;
        this.checked = checked;
        itemType = type;
    }

    public FileItem(KdFileInfo fileInfo, boolean selectable, boolean checked, KdFileMainViewHolder.FileType fileType) {
        this.fileInfo = fileInfo;
        this.selectable = selectable;
        this.checked = checked;
        itemType = 2;
        this.fileType = fileType;
    }

    /**
     * MyFileActivity gets its own checked drawable; any other Activity, or null, gets the common
     * one.
     */
    private int checkedIcon(Activity activity) {
        if (activity instanceof MyFileActivity) {
            return R.drawable.file_select_check_ye;
        } else {
            return R.drawable.common_select_check;
        }
    }

    public KdFileInfo getFileInfo() {
        return fileInfo;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public int getFileIcon() {
        // TYPE_MYFILE and TYPE_SHARE_FILE share the share-file icon; TYPE_NONE and any other value
        // fall to the common icon.
        switch (fileType) {
            case TYPE_MYFILE:
            case TYPE_SHARE_FILE:
                return R.drawable.folder_icon_share_file;
            case TYPE_PUBLIC_FILE:
                return R.drawable.folder_icon_public_file;
            default:
                return R.drawable.folder_icon_common_file;
        }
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

    /**
     * An unchecked row uses the same icon in every Activity.
     */
    public int getCheckIcon(Activity activity) {
        if (isChecked()) {
            return checkedIcon(activity);
        } else {
            return R.drawable.common_select_uncheck;
        }
    }

}
