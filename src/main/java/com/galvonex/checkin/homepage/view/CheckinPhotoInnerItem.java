/*
 * Renders check-in records of type 5 in the shared record layout, labelled with the inner check-in
 * type string plus the feature. bindItem formats that text, then runs the base class binders in a
 * fixed order and hides the status view.
 */
package com.galvonex.checkin.homepage.view;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.homepage.DailyAttendRecordAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

/**
 * Description：类型为 5 的打卡记录，以内勤拍照标签展示
 * <p>
 */
public class CheckinPhotoInnerItem extends AttendRecordItemBase<DASignFinalData> {


    public CheckinPhotoInnerItem(Activity activity, DailyAttendRecordAdapter.ItemCallback itemCallback) {
        super(activity, itemCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.checkin_record_inner_item_v2;
    }

    @Override
    public boolean matches(DASignFinalData signFinalData, int pos) {
        // Only type 5 matches; the position is ignored.
        return signFinalData.getType() == 5;
    }

    @Override
    public void bindItem(ViewHolder holder, DASignFinalData signFinalData, int pos) {
        String feature = signFinalData.getFeature();
        // The photo format takes two arguments: the inner type label from resources first, then
        // the feature.
        String showContentText = String.format(ResourceUtils.getString2(R.string.checkin_homepage_photo_item_tag),
                ResourceUtils.getString2(R.string.checkin_type_inner), feature);
        // The remaining binders follow the same sequence as the other record items.
        bindContent(holder, signFinalData, showContentText);
        bindButtons(holder, pos, signFinalData);
        hideStatus(holder);
        bindExpand(holder, pos, signFinalData);
        bindPhotoIds(holder, pos, signFinalData);
        bindSlideClick(holder, pos, signFinalData);
        bindColors(holder, pos, signFinalData);
        bindDotRed(holder, pos, signFinalData);
        bindUpdate(holder, pos, signFinalData);
    }
}
