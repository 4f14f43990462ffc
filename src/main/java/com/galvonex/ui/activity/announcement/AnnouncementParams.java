/*
 * Parcelable bundle that carries the admin flag, the group id and the selected notice id between
 * the list, popup, edit and detail screens. It is always put into intents under its own class
 * name. The list and the popup change noticeId in place before passing the object on.
 */
package com.galvonex.ui.activity.announcement;

import android.os.Parcel;
import android.os.Parcelable;

public class AnnouncementParams implements Parcelable {
    private boolean isAdmin;
    private String groupId;
    private String noticeId;

    public static final Creator<AnnouncementParams> CREATOR = new Creator<AnnouncementParams>() {
        @Override
        public AnnouncementParams createFromParcel(Parcel source) {
            return new AnnouncementParams(source);
        }

        @Override
        public AnnouncementParams[] newArray(int size) {
            return new AnnouncementParams[size];
        }
    };

    public AnnouncementParams() {
    }

    private AnnouncementParams(Parcel parcel) {
        // The fields are read in the order writeToParcel wrote them: the admin int, then groupId,
        // then noticeId. The boolean travels as 1 or 0.
        this.isAdmin = parcel.readInt() == 1;
        this.groupId = parcel.readString();
        this.noticeId = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isAdmin ? 1 : 0);
        dest.writeString(groupId);
        dest.writeString(noticeId);
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }
}
