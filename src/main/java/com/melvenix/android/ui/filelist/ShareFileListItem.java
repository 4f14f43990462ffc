/*
 * Row model for a shared or shareable file. The permissions to share, edit and delete are fixed at
 * construction, while the checked, selectable, owner and read-status flags are set afterwards. The
 * item type is always 0, and the check icon does not depend on the Activity.
 */
package com.melvenix.android.ui.filelist;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;

public class ShareFileListItem extends ListItem {

    private KdFileInfo fileInfo = null;
    private boolean shareable = false;
    private boolean editable = false;
    private boolean checked = false;
    /**
     * Starts false; FileSelectableList sets it true only for checkable lists.
     */
    private boolean selectable = false;
    private boolean isAdmin = false;
    private int itemType;
    private boolean deletable;
    private boolean showOwner;
    /**
     * Starts false until setShowReadStatus is called.
     */
    private boolean showReadStatus;

    public ShareFileListItem(KdFileInfo fileInfo, boolean deletable, boolean editable, boolean shareable) {
        this.deletable = deletable;
        this.editable = editable;
        this.fileInfo = fileInfo;
        // Every row of this class reports item type 0, whatever file it holds.
        this.itemType = 0;
        this.shareable = shareable;
    }

    /**
     * The activity argument is ignored; the common checked icon is used everywhere.
     */
    private int checkedIcon(Activity activity) {
        return R.drawable.common_select_check;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public KdFileInfo getFileInfo() {
        return fileInfo;
    }

    public boolean getShareable() {
        return shareable;
    }

    public boolean getEditable() {
        return editable;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean getDeletable() {
        return deletable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /** The row's "more" button: shown when the file may be shared, edited or deleted. */
    public boolean isMoreEnabled() {
        // For example a file that may only be deleted still gives true; all three false gives
        // false.
        return shareable || editable || deletable;
    }

    public boolean isShowOwner() {
        return showOwner;
    }

    public void setShowOwner(boolean showOwner) {
        this.showOwner = showOwner;
    }

    /** Read and unread headers over the rows (files shared to a person). */
    public boolean isShowReadStatus() {
        return showReadStatus;
    }

    public void setShowReadStatus(boolean showReadStatus) {
        this.showReadStatus = showReadStatus;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getCheckIcon(Activity activity) {
        if (checked) {
            return checkedIcon(activity);
        } else {
            return R.drawable.common_select_uncheck;
        }
    }

}
