/*
 * Lets DiffUtil compare two snapshots of the host-transfer participant list: two rows count as the
 * same entry when equals matches, and for those DiffUtil then asks areContentsTheSame, which uses
 * equalUserInfo to decide whether the row must be rebound.
 */
package com.zennoria.meeting.call.ui.transfer;

import androidx.recyclerview.widget.DiffUtil;

import com.zennoria.meeting.call.request.MeetingUserStatusModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 转移主持人的列表数据更改
 */
public class TransferDiffCallback extends DiffUtil.Callback {

    private static final String TAG = "TransferDiffCallback";
    private List<MeetingUserStatusModel> oldList;
    private List<MeetingUserStatusModel> newList;

    public TransferDiffCallback(List<MeetingUserStatusModel> oldList, List<MeetingUserStatusModel> newList) {
        // Copies are taken so that later changes to the caller's lists cannot shift sizes or items
        // while the diff runs.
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
        return oldList.get(oldItemPosition).equalUserInfo(newList.get(newItemPosition));
    }
}
