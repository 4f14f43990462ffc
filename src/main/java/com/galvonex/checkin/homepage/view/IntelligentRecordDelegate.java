/*
 * Binds intelligent check-in rows of type 7 through the shared base bind steps. It differs from
 * the sign delegate only in the second line, which puts the feature into a localized format
 * string.
 */
package com.galvonex.checkin.homepage.view;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.homepage.DailyAttendRecordAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

/**
 *
 * 日常签到记录的智能打卡记录Item View
 */
public class IntelligentRecordDelegate extends AttendRecordItemBase {
    
    public IntelligentRecordDelegate(Activity activity, DailyAttendRecordAdapter.ItemCallback listener) {
        super(activity, listener);
    }


    public void bindRecord(ViewHolder holder, DASignFinalData item, int position) {

        // The feature is inserted into the localized tag string, and the result becomes the second
        // line.
        bindContent(holder, item, String.format(
                ResourceUtils.getString2(R.string.checkin_homepage_intelligent_item_tag),
                item.getFeature()));
        bindButtons(holder, position, item);

        hideStatus(holder);
        bindExpand(holder, position, item);     // 绑定"显示省略"事件
        bindPhotoIds(holder, position, item);   // 显示打卡照片
        bindSlideClick(holder, position, item);

        // bindColors must precede bindDotRed, because the dot depends on the title visibility set
        // there.
        bindColors(holder, position, item);
        bindDotRed(holder, position, item);

        bindUpdate(holder, position, item);

    }


    @Override
    public boolean matches(Object item, int position) {
        return isIntelligentRecord((DASignFinalData) item, position);
    }

    public boolean isIntelligentRecord(DASignFinalData item, int position) {
        // Type 7 selects this delegate; it shares its layout with types 1 and 3.
        return item.getType() == 7;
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
