/*
 * Feeds DiffUtil for the online attendee list using snapshot copies of both lists. Items match by
 * equals, contents by equalStatus, and getConMikePayload describes each change.
 */
package com.zennoria.meeting.call.ui.attendee.online;

import androidx.recyclerview.widget.DiffUtil;

import com.zennoria.meeting.call.request.MeetingUserStatusModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 与会用户列表比较diff
 */
public class OnlineDiffCallback extends DiffUtil.Callback {

    private static final String TAG = "OnlineDiffCallback";

    private List<MeetingUserStatusModel> oldList;
    private List<MeetingUserStatusModel> newList;

    public OnlineDiffCallback(List<MeetingUserStatusModel> oldList, List<MeetingUserStatusModel> newList) {
        // Snapshots the inputs so positions stay fixed during the diff even if the caller's lists
        // change; a null list throws.
        this.oldList = new ArrayList<>(oldList);
        this.newList = new ArrayList<>(newList);
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        MeetingUserStatusModel oldItem = oldList.get(oldItemPosition);
        MeetingUserStatusModel newItem = newList.get(newItemPosition);

        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        MeetingUserStatusModel oldItem = oldList.get(oldItemPosition);
        MeetingUserStatusModel newItem = newList.get(newItemPosition);
        // DiffUtil only calls this for pairs already reported as the same item, and a false result
        // leads to getChangePayload below.
        return oldItem.equalStatus(newItem);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        MeetingUserStatusModel oldItem = oldList.get(oldItemPosition);
        MeetingUserStatusModel newItem = newList.get(newItemPosition);

        // The returned object reaches the adapter's partial bind; a null return gives a full
        // rebind of that row.
        return oldItem.getConMikePayload(newItem);
    }

}
