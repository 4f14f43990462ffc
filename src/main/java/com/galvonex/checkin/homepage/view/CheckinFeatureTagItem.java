/*
 * Renders check-in records of type 4 in the shared record layout. The text follows the same
 * feature and detail rule as type 2 records, choosing between a one-argument and a two-argument
 * format. bindItem builds that text inline, then calls the base class binders in a fixed order and
 * hides the status view.
 */
package com.galvonex.checkin.homepage.view;

import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.homepage.DailyAttendRecordAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

/**
 * Description：类型为 4 的打卡记录，展示特征及特征详情
 * <p>
 */
public class CheckinFeatureTagItem extends AttendRecordItemBase<DASignFinalData> {


    public CheckinFeatureTagItem(Activity activity, DailyAttendRecordAdapter.ItemCallback itemCallback) {
        super(activity, itemCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.checkin_record_inner_item_v2;
    }

    @Override
    public boolean matches(DASignFinalData signFinalData, int pos) {
        // Only the record type selects this item; the position is not consulted.
        return signFinalData.getType() == 4;
    }

    @Override
    public void bindItem(ViewHolder holder, DASignFinalData signFinalData, int pos) {
        final String feature = signFinalData.getFeature();
        final String featureDetail = signFinalData.getFeatureDetail();
        String showContentText;
        // A null or empty detail falls back to the single-placeholder format, which holds only the
        // feature; otherwise feature and detail fill the two placeholders in that order.
        if (TextUtils.isEmpty(featureDetail)) {
            showContentText = String.format(ResourceUtils.getString2(R.string.checkin_homepage_outer_item_tag_1), feature);
        } else {
            showContentText = String.format(ResourceUtils.getString2(R.string.checkin_homepage_outer_item_tag),
                    feature, featureDetail);
        }
        // bindContent receives the finished text. The other binders run in the same order as in
        // the other record items.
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
