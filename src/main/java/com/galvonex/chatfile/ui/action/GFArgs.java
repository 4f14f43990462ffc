/*
 * Carries what a file action menu needs for one group file entry: the file info, the group id and
 * whether the viewer is a group admin; the action dialog reads it back to choose menu items and to
 * run them.
 */
package com.galvonex.chatfile.ui.action;

import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.ui.action.IActionResult;

public class GFArgs implements IActionResult {
    private KdFileInfo mFileInfo;
    private String mGroupId;
    private boolean mIsGroupAdmin;

    public GFArgs(boolean isAdmin, KdFileInfo fileInfo, String groupId) {
        mIsGroupAdmin = isAdmin;
        mFileInfo = fileInfo;
        mGroupId = groupId;
    }

    public KdFileInfo getFileInfo() {
        return mFileInfo;
    }

    public String getGroupId() {
        return mGroupId;
    }

    /**
     * @return 2 for a folder, 1 for a file, 0 when there is no file info
     */
    public int getOpType() {
        if (mFileInfo != null) {
            return mFileInfo.isFolder() ? 2 : 1;
        }
        return 0;
    }

    public boolean isGroupAdmin() {
        return mIsGroupAdmin;
    }

    /**
     * Returns null when there is no file info, so any caller that shows the title must handle
     * null.
     */
    public String getTitle() {
        if (mFileInfo != null) {
            return mFileInfo.getFileName();
        }
        return null;
    }
}
