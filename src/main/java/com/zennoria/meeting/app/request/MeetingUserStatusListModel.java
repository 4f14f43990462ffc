/*
 * One page of participant statuses: a total, the uid of the shared screen, and the list of
 * MeetingUserStatusModel entries.
 */
package com.zennoria.meeting.app.request;

import com.galvonex.request.IProguardKeeper;

import java.util.Collections;
import java.util.List;

public class MeetingUserStatusListModel implements IProguardKeeper {

    /**
     * A null list is replaced once by the immutable Collections.emptyList() and kept, so later
     * calls return the same instance and callers cannot add to it.
     */
    public List<MeetingUserStatusModel> getList() {
        if (list != null) {
            return list;
        }

        list = Collections.emptyList();

        return list;
    }

    public String getShareScreenUid() {
        return shareScreenUid;
    }

    public int getTotal() {
        return total;
    }

    private int total;

    private String shareScreenUid;

    private List<MeetingUserStatusModel> list;

    /**
     * Prints list as null until getList has run on a missing list; after that it prints [].
     */
    @Override
    public String toString() {
        return "MeetingUserStatusListModel{" +
                "total=" + total +
                ", shareScreenUid='" + shareScreenUid + '\'' +
                ", list=" + list +
                '}';
    }
}
