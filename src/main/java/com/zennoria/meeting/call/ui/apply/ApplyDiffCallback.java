/*
 * Compares two snapshots of request lists for DiffUtil. Items match when equals holds, and a
 * matched pair is always reported as changed, with the payload "changed".
 */
package com.zennoria.meeting.call.ui.apply;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.zennoria.meeting.call.request.MeetingUserStatusModel;

import java.util.ArrayList;
import java.util.List;

class ApplyDiffCallback extends DiffUtil.Callback {

    private List<MeetingUserStatusModel> oldList;
    private List<MeetingUserStatusModel> newList;

    ApplyDiffCallback(List<MeetingUserStatusModel> oldList,
                      List<MeetingUserStatusModel> newList) {
        // The lists are copied because the caller passes its own list and then clears and refills
        // it as soon as the diff is calculated.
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
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Every matched row is treated as changed, so each update sends a payload for each kept
        // row instead of running a full rebind.
        return false;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return "changed";
    }
}
