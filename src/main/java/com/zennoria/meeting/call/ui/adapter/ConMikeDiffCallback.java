/*
 * Tells DiffUtil how participant lists changed. Rows match by the model's equals and count as
 * unchanged when equalConMikeStatus holds. Otherwise they carry the payload that getConMikePayload
 * builds from the old and new model.
 */
package com.zennoria.meeting.call.ui.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.galvonex.log.Logger;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;

import java.util.ArrayList;
import java.util.List;

public class ConMikeDiffCallback extends DiffUtil.Callback {
    private static final String TAG = ConMikeDiffCallback.class.getSimpleName();
    private List<MeetingUserStatusModel> oldList;
    private List<MeetingUserStatusModel> newList;

    public ConMikeDiffCallback(List<MeetingUserStatusModel> oldList, List<MeetingUserStatusModel> newList) {
        // Both lists are copied, so the callback's snapshot does not change when the caller later
        // clears or refills the originals.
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
        boolean areTheSame = oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        Logger.d(TAG, "areItemsTheSame: " + oldItemPosition + "|" + newItemPosition + "|" + areTheSame);
        return areTheSame;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equalConMikeStatus(newList.get(newItemPosition));
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // AbsConMikePayloadsAdapter.convertPayloads acts only on Bundle payloads and their keys,
        // so a row refreshes on a payload bind only when this returns a Bundle.
        return oldList.get(oldItemPosition).getConMikePayload(newList.get(newItemPosition));
    }
}
