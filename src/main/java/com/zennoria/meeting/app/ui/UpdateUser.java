/*
 * Immutable change event for meeting user lists: a type saying whether the users were added,
 * removed or refreshed, the affected users, and an optional total. Consumers branch on the is*
 * helpers and read getUsers.
 */
package com.zennoria.meeting.app.ui;

import android.support.annotation.NonNull;

import com.zennoria.meeting.app.request.MeetingUserStatusModel;

import java.util.List;

public class UpdateUser {

    private Type type;

    private List<com.zennoria.meeting.app.request.MeetingUserStatusModel> users;

    /**
     * Stays 0 unless the three-argument constructor is used.
     */
    private int total;

    public UpdateUser(Type type, List<com.zennoria.meeting.app.request.MeetingUserStatusModel> meetingUserStatusModels) {
        this.type = type;
        // The list is stored as given, so later changes to it show through getUsers.
        this.users = meetingUserStatusModels;
    }

    public UpdateUser(Type type, List<com.zennoria.meeting.app.request.MeetingUserStatusModel> meetingUserStatusModels, int total) {
        this.type = type;
        this.users = meetingUserStatusModels;
        this.total = total;
    }

    public boolean isRefresh() {
        return type == Type.REFRESH;
    }

    public boolean isRemove() {
        return type == Type.REMOVE;
    }

    public List<com.zennoria.meeting.app.request.MeetingUserStatusModel> getUsers() {
        return users;
    }

    public int getTotal() {
        return total;
    }

    public boolean isAdd() {
        return type == Type.ADD;
    }

    @NonNull
    @Override
    public String toString() {
        return "UpdateUser{" +
                "type=" + type +
                ", meetingUserStatusModels=" + users +
                ", total=" + total +
                '}';
    }

    /**
     * REFRESH is only read through isRefresh; nothing in this class sets it.
     */
    public enum Type {
        ADD, REMOVE, REFRESH
    }
}
