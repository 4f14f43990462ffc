/*
 * Participant status list with a total and the screen uids. createErrorInstance returns a marked
 * instance that callers can tell apart from a real empty result.
 */
package com.zennoria.meeting.call.request;

import com.galvonex.request.IProguardKeeper;

import java.util.Collections;
import java.util.List;

public class MeetingUserStatusListModel implements IProguardKeeper {
    private int total;
    private String shareScreenUid;
    private String mainScreenUid;
    private boolean isErrorData = false;
    private List<MeetingUserStatusModel> list; // 这个请求可能会有报错信息，必须要告知,

    public static MeetingUserStatusListModel createErrorInstance() {
        MeetingUserStatusListModel model = new MeetingUserStatusListModel();
        // Only this factory sets the flag. All other fields keep their defaults, so total is 0 and
        // getList returns empty.
        model.isErrorData = true;
        return model;
    }

    public List<MeetingUserStatusModel> getList() {
        // Never returns null. The fallback is the immutable empty list, so adding to it throws.
        if (list != null) {
            return list;
        }

        return list = Collections.emptyList();
    }

    public String getMainScreenUid() {
        return mainScreenUid;
    }

    public String getShareScreenUid() {
        return shareScreenUid;
    }

    public int getTotal() {
        return total;
    }

    public boolean isErrorData() {
        return isErrorData;
    }

    @Override
    public String toString() {
        // Prints list as stored, which can be null before getList runs, and leaves out
        // mainScreenUid and isErrorData.
        return "MeetingUserStatusListModel{" +
                "total=" + total +
                ", shareScreenUid='" + shareScreenUid + '\'' +
                ", list=" + list +
                '}';
    }
}
