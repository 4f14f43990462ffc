/*
 * Binds the row matched by type 8, whose only action is the expand button. A tap calls
 * onDataChanged on the adapter callback, if one is set. The record and position are passed to
 * bindExpandButton but not read.
 */
package com.galvonex.checkin.homepage.view;

import android.view.View;

import com.jgxxjs.yzj.R;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.homepage.DailyAttendRecordAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

/**
 *
 * 日常签到记录的展开Item View
 */
public class ExpandRecordDelegate implements RecyclerItemDelegate {

    private DailyAttendRecordAdapter.ItemCallback listener;


    public ExpandRecordDelegate(DailyAttendRecordAdapter.ItemCallback listener) {
        this.listener = listener;
    }

    public void bindExpandButton(ViewHolder holder, DASignFinalData data, int position) {

        holder.setOnClickListener(R.id.tv_expand, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        });
    }

    @Override
    public boolean matches(Object item, int position) {
        return isExpandRecord((DASignFinalData) item, position);
    }

    public boolean isExpandRecord(DASignFinalData item, int position) {
        // Type 8 selects this delegate; the cast in matches assumes DASignFinalData items.
        return item.getType() == 8;
    }

    @Override
    public void bindItem(ViewHolder holder, Object item, int position) {
        bindExpandButton(holder, (DASignFinalData) item, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.checkin_record_expand_item;
    }
}
