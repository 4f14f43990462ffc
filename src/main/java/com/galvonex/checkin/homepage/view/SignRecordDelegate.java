/*
 * Binds ordinary check-in record rows of type 1 through the shared base bind steps, with the
 * feature as the second line, in the same order as the feature delegate.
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
public class SignRecordDelegate extends AttendRecordItemBase {
    
    public SignRecordDelegate(Activity activity, DailyAttendRecordAdapter.ItemCallback listener) {
        super(activity, listener);
    }


    public void bindRecord(ViewHolder holder, DASignFinalData record, int position) {
        bindContent(holder, record, record.getFeature());
        bindButtons(holder, position, record);

        hideStatus(holder);
        bindExpand(holder, position, record);    // 绑定"显示省略"事件
        bindPhotoIds(holder, position, record);  // 显示打卡照片
        bindSlideClick(holder, position, record);

        // bindColors must precede bindDotRed, because the dot depends on the title visibility set
        // there.
        bindColors(holder, position, record);
        bindDotRed(holder, position, record);

        bindUpdate(holder, position, record);
    }


    @Override
    public boolean matches(Object item, int position) {
        return isNormalRecord((DASignFinalData) item, position);
    }

    public boolean isNormalRecord(DASignFinalData item, int position) {
        // Type 1 selects this delegate; position is not used.
        return item.getType() == 1;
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
