/*
 * Feeds DiffUtil when the offline attendee list changes. The constructor snapshots both lists,
 * items are matched by equals, and contents are compared with equalOfflineInfo. For items that
 * match but differ, getOfflinePayload supplies the partial-update payload.
 */
package com.zennoria.meeting.call.ui.attendee.offline;

import androidx.recyclerview.widget.DiffUtil;

import com.galvonex.log.Logger;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 与会用户列表比较diff
 */
public class OfflineDiffCallback extends DiffUtil.Callback {

    private static final String TAG = "OfflineDiffCallback";

    private List<MeetingUserStatusModel> oldList;
    private List<MeetingUserStatusModel> newList;

    public OfflineDiffCallback(List<MeetingUserStatusModel> oldList, List<MeetingUserStatusModel> newList) {
        // Copies both lists so later edits by the caller cannot shift positions while DiffUtil is
        // indexing them; a null list throws here.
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
        // Uses full equals as the identity test, so the result depends on how
        // MeetingUserStatusModel defines equality.
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        MeetingUserStatusModel oldItem = oldList.get(oldItemPosition);
        MeetingUserStatusModel newItem = newList.get(newItemPosition);
        // The log evaluates equalOfflineInfo separately from the return, so the comparison runs
        // twice per call.
        Logger.d(TAG, "areContentsTheSame: " + oldItemPosition +
            "|" + newItemPosition + "|" + oldItem.equalOfflineInfo(newItem));
        return oldItem.equalOfflineInfo(newItem);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        MeetingUserStatusModel oldItem = oldList.get(oldItemPosition);
        MeetingUserStatusModel newItem = newList.get(newItemPosition);
        return oldItem.getOfflinePayload(newItem);
    }

}
