/*
 * Binds the row shown for a check-in point that has no record; it matches type 0 and uses the
 * empty item layout. It sets the point title and description, and shows a red dot on the first row
 * until its title has been tapped once. Title taps go to the adapter callback as a copy request.
 * Unlike the record delegates, it has no slide bar, photos or colour logic.
 */
package com.galvonex.checkin.homepage.view;

import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.homepage.DailyAttendRecordAdapter;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

/**
 *
 * 日常签到记录的Empty Item View
 */
public class EmptyRecordDelegate implements RecyclerItemDelegate {

    /**
     * Adapter callback; it may be null and is checked before each call.
     */
    private DailyAttendRecordAdapter.ItemCallback listener;

    public EmptyRecordDelegate(DailyAttendRecordAdapter.ItemCallback callback) {
        this.listener = callback;
    }


    /**
     * Same title tap handling as the record rows: hides the dot, sets the preference only for
     * position 0 and reports onCopyRequested with the title view.
     */
    private void bindPointClick(final ViewHolder viewHolder, final DASignFinalData data, final int position) {
        // 点击时间点小标题
        viewHolder.setOnClickListener(R.id.tv_point_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.setVisible(R.id.dot_red, false);
                if (position == 0) {
                    UserPrefs.setClickCheckInRedPoint(true);
                }

                if (listener != null) {
                    listener.onCopyRequested(position, viewHolder.getView(R.id.tv_point_title), data);
                }
            }
        });
    }


    public void bindEmpty(final ViewHolder viewHolder, final DASignFinalData record, final int position) {

        // No-work points hide both the title and the point row; otherwise the trimmed name fills
        // the title.
        boolean isNoWork = record.isNoWork();
        if (isNoWork) {
            viewHolder.setVisible(R.id.tv_point_title, false);
            viewHolder.setVisible(R.id.ll_point, false);
        } else {
            viewHolder.setVisible(R.id.tv_point_title, true);
            viewHolder.setVisible(R.id.ll_point, true);

            String title = record.getName();
            viewHolder.setText(R.id.tv_point_title, CheckinDataUtils.trimTimeSuffix(title));
        }

        String statusDesc = CheckinDataUtils.getPointDescText(record);
        viewHolder.setText(R.id.tv_desc, statusDesc);


        // 控制是否显示红色小点
        boolean isClickedRedPoint = UserPrefs.isClickCheckInRedPoint();
        // The title visibility set just above decides the dot, so a no-work point never shows one.
        boolean isVisibleTitle = viewHolder.getView(R.id.tv_point_title).getVisibility() == View.VISIBLE;
        viewHolder.setVisible(R.id.dot_red, !isClickedRedPoint && position == 0 && isVisibleTitle);

        bindPointClick(viewHolder, record, position);

    }

    @Override
    public boolean matches(Object item, int position) {
        // The item is cast without a check, so the adapter list must hold only DASignFinalData;
        // position is ignored.
        return isEmptyRecord((DASignFinalData) item, position);
    }

    public boolean isEmptyRecord(DASignFinalData item, int position) {
        return item.getType() == 0;
    }

    @Override
    public void bindItem(ViewHolder holder, Object item, int position) {
        bindEmpty(holder, (DASignFinalData) item, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.checkin_record_empty_item;
    }
}
