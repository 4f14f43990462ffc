/*
 * Shows offline check-in records awaiting upload in a RecyclerView, one DAttendRescueViewHolder
 * per record, and passes the given listener to every holder. The adapter keeps the caller's list
 * by reference and changes it in place: removeItem drops entries, while markWaitingToUpload and
 * updateUploadState rewrite uploadState. Each change is followed by the matching notify call.
 * Records are matched by id through SignOfflineUtils, and uploadState values 0, 1 and 2 drive
 * countPendingUploads.
 */
package com.galvonex.checkin.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.homepage.view.DAttendRescueViewHolder;
import com.galvonex.checkin.utils.SignOfflineUtils;

import java.util.List;

public class DAttendRescueAdapter extends RecyclerView.Adapter {

    private List<DASignOfflineData> dataList;
    private RescueActionListener listener;

    public DAttendRescueAdapter(List<DASignOfflineData> dataList, RescueActionListener listener) {
        this.dataList = dataList;
        this.listener = listener;
    }

    /**
     * Out-of-range positions or an empty list give null, which is passed on to the holder's bind.
     */
    private DASignOfflineData getItemAt(int position) {
        if (ResourceUtils.isEmpty(dataList) || position < 0 || position >= dataList.size())
            return null;
        else return dataList.get(position);
    }

    public void removeItem(DASignOfflineData data) {
        // A negative index means no record with that id is in the list, and nothing changes.
        int index = SignOfflineUtils.findOfflineDataIndex(dataList, data.id);
        if (index > -1) {
            dataList.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void updateUploadState(RescueResult result) {
        int index = SignOfflineUtils.findOfflineDataIndex(dataList, result.getRecord().id);
        if (index > -1) {
            // 2: uploaded, 0: not yet uploaded
            dataList.get(index).uploadState = result.isSuccess() ? 2 : 0;
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return ResourceUtils.isEmpty(dataList) ? 0 : dataList.size();
    }

    public void bindHolder(DAttendRescueViewHolder holder, int position) {
        DASignOfflineData data = getItemAt(position);
        holder.bind(data, listener);
    }

    public DAttendRescueViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_attend_rescue, parent, false);
        return new DAttendRescueViewHolder(view);
    }

    public void markWaitingToUpload() {
        boolean needNotify = false;
        // Moves every record in state 0 to state 1 and leaves records at 1 or 2 untouched; no
        // refresh is sent when nothing changed.
        for (DASignOfflineData data : dataList) {
            if (data.uploadState == 0) {
                data.uploadState = 1;
                needNotify = true;
            }
        }
        if (needNotify) notifyDataSetChanged();
    }

    public int countPendingUploads() {
        int count = 0;
        if (!ResourceUtils.isEmpty(dataList)) {
            for (DASignOfflineData data : dataList) {
                // Counts both state 0 and state 1 as pending, so only records marked 2 are left
                // out.
                if (data.uploadState != 2) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders and always builds a
        // DAttendRescueViewHolder.
        bindHolder((DAttendRescueViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface RescueActionListener {

        void onRescueAction(DASignOfflineData data);
    }
}
