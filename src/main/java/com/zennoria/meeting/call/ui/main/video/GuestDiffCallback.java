/*
 * A DiffUtil callback for the guest grid, whose adapter positions are shifted by one fixed header
 * at position 0. Both lists are copied when the callback is built, so later edits to the callers'
 * lists do not change the diff. Every other position maps to list index position minus one.
 */
package com.zennoria.meeting.call.ui.main.video;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.zennoria.meeting.call.request.MeetingUserStatusModel;

import java.util.ArrayList;
import java.util.List;

class GuestDiffCallback extends DiffUtil.Callback {

    private List<MeetingUserStatusModel> oldList;
    private List<MeetingUserStatusModel> newList;

    // 嘉宾视图，包含一个header
    private final int headerCount = 1;

    GuestDiffCallback(@NonNull List<MeetingUserStatusModel> oldList, @NonNull List<MeetingUserStatusModel> newList) {
        this.oldList = new ArrayList<>(oldList);
        this.newList = new ArrayList<>(newList);
    }

    @Override
    public int getOldListSize() {
        return oldList.size() + headerCount;
    }

    @Override
    public int getNewListSize() {
        return newList.size() + headerCount;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // The header matches only the header, and its contents always count as unchanged.
        if (oldItemPosition == 0) {
            return newItemPosition == 0;
        }

        if (newItemPosition == 0) {
            return false;
        }

        // A user's identity comes from equals, and a change in guest status comes from
        // equalGuestStatus.
        return oldList.get(oldItemPosition - 1).equals(newList.get(newItemPosition - 1));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldItemPosition == 0 || newItemPosition == 0) {
            return true;
        }
        return oldList.get(oldItemPosition - 1).equalGuestStatus(newList.get(newItemPosition - 1));
    }


}
