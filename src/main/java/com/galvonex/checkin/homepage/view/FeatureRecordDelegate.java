/*
 * Binds check-in record rows of type 3 through the shared base bind steps, with the record's
 * feature as the second line. It uses the same inner item layout as the sign and intelligent
 * delegates.
 */
package com.galvonex.checkin.homepage.view;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.homepage.DailyAttendRecordAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

/**
 *
 * 日常签到记录的签到Item View
 */
public class FeatureRecordDelegate extends AttendRecordItemBase {

    public FeatureRecordDelegate(Activity activity, DailyAttendRecordAdapter.ItemCallback listener) {
        super(activity, listener);
    }

    public void bindRecord(ViewHolder holder, DASignFinalData item, int position) {

        // bindContent resets the slider layout and content translation before the buttons and
        // slide handler are attached.
        bindContent(holder, item, item.getFeature());
        bindButtons(holder, position, item);

        hideStatus(holder);
        bindExpand(holder, position, item);     // 绑定"显示省略"事件
        // Runs after bindExpand, so for a record without photos its fl_expand visibility call is
        // the last one.
        bindPhotoIds(holder, position, item);   // 显示打卡照片
        bindSlideClick(holder, position, item);

        // bindColors sets the title visibility that bindDotRed reads next, so these two calls must
        // stay in this order.
        bindColors(holder, position, item);
        bindDotRed(holder, position, item);

        bindUpdate(holder, position, item);
    }


    @Override
    public boolean matches(Object item, int position) {
        return isFeatureRecord((DASignFinalData) item, position);
    }

    public boolean isFeatureRecord(DASignFinalData item, int position) {
        return item.getType() == 3;
    }

    @Override
    public void bindItem(ViewHolder holder, Object item, int position) {
        bindRecord(holder, (DASignFinalData) item, position);
    }


    @Override
    public int getLayoutId() {
        return R.layout.checkin_record_inner_item_v2;
    }
}
