/*
 * Parcelable pair of a group id and an admin flag for passing between Android components. The flag
 * is written first as one byte and the id second, and the private constructor reads them back in
 * that same order; changing the order on one side alone would mix up the data.
 */
package com.galvonex.chatfile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvonex.request.IProguardKeeper;

public class GroupTransfer implements Parcelable, IProguardKeeper {


    private GroupTransfer(Parcel in) {
        isAdmin = in.readByte() != 0;
        groupId = in.readString();
    }

    public GroupTransfer(String groupId, boolean isAdmin) {
        this.groupId = groupId;
        this.isAdmin = isAdmin;
    }

    public boolean isAdmin;
    public String groupId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeString(groupId);
    }

    public static final Creator<GroupTransfer> CREATOR = new Creator<GroupTransfer>() {
        @Override
        public GroupTransfer createFromParcel(Parcel in) {
            return new GroupTransfer(in);
        }

        @Override
        public GroupTransfer[] newArray(int size) {
            return new GroupTransfer[size];
        }
    };
}
