/*
 * Carries a group id, an admin flag, a title and the current folder id between Android components
 * as a Parcelable. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order (fileId, groupId, isAdmin, title), or the values land in the wrong fields when read
 * back.
 */
package com.galvonex.chatfile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvonex.request.IProguardKeeper;

public class FolderTransfer implements Parcelable, IProguardKeeper {


    private FolderTransfer(Parcel in) {
        fileId = in.readString();
        groupId = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        isAdmin = in.readByte() != 0;
        title = in.readString();
    }

    /**
     * fileId is set from curFolderId.
     */
    public FolderTransfer(String groupId, boolean isAdmin, String title, String curFolderId) {
        this.groupId = groupId;
        this.isAdmin = isAdmin;
        this.fileId = curFolderId;
        this.title = title;
    }

    public String fileId;
    public String groupId;
    public boolean isAdmin;
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(groupId);
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeString(title);
    }

    public static final Creator<FolderTransfer> CREATOR = new Creator<FolderTransfer>() {
        @Override
        public FolderTransfer createFromParcel(Parcel in) {
            return new FolderTransfer(in);
        }

        @Override
        public FolderTransfer[] newArray(int size) {
            return new FolderTransfer[size];
        }
    };
}
