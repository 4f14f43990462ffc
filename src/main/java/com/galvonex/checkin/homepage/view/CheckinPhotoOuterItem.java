/*
 * Renders check-in records of type 6 in the shared record layout, labelled with the outer check-in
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
 * Description：类型为 6 的打卡记录，以外勤拍照标签展示
 * <p>
 */
public class CheckinPhotoOuterItem extends AttendRecordItemBase<DASignFinalData> {

    public CheckinPhotoOuterItem(Activity activity, DailyAttendRecordAdapter.ItemCallback itemCallback) {
        super(activity, itemCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.checkin_record_inner_item_v2;
    }

    @Override
    public boolean matches(DASignFinalData signFinalData, int pos) {
        // Only type 6 matches; the position is ignored.
        return signFinalData.getType() == 6;
    }

    @Override
    public void bindItem(ViewHolder holder, DASignFinalData signFinalData, int pos) {
        final String feature = signFinalData.getFeature();
        // Same two-argument photo format as type 5, but the first argument is the outer type
        // label.
        String showContentText = String.format(ResourceUtils.getString2(R.string.checkin_homepage_photo_item_tag),
                ResourceUtils.getString2(R.string.checkin_type_outer), feature);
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
