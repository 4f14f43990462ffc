/*
 * Renders check-in records of type 2 in the shared record layout, with text built from the feature
 * and, when present, its detail. The adapter picks this item through matches. bindItem then fills
 * the row by calling the base class binders in a fixed order and hides the status view.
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
 * @描述 类型为 2 的打卡记录，展示特征及特征详情
 **/
public class CheckinFeatureDetailItem extends AttendRecordItemBase<DASignFinalData> {
    public CheckinFeatureDetailItem(Activity activity, DailyAttendRecordAdapter.ItemCallback itemCallback) {
        super(activity, itemCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.checkin_record_inner_item_v2;
    }

    @Override
    public boolean matches(DASignFinalData signFinalData, int pos) {
        // Only the record type decides; the position is ignored.
        return signFinalData.getType() == 2;
    }

    @Override
    public void bindItem(ViewHolder holder, DASignFinalData signFinalData, int pos) {
        // The text is computed first and handed to bindContent. The remaining binders take the
        // position and the record for buttons, expansion, photos, slide clicks, colours, the red
        // dot and update state.
        bindContent(holder, signFinalData, buildFeatureText(signFinalData));
        bindButtons(holder, pos, signFinalData);
        hideStatus(holder);
        bindExpand(holder, pos, signFinalData);
        bindPhotoIds(holder, pos, signFinalData);
        bindSlideClick(holder, pos, signFinalData);
        bindColors(holder, pos, signFinalData);
        bindDotRed(holder, pos, signFinalData);
        bindUpdate(holder, pos, signFinalData);
    }

    private String buildFeatureText(DASignFinalData signFinalData) {
        final String feature = signFinalData.getFeature();
        final String featureDetail = signFinalData.getFeatureDetail();
        String showContentText;
        // TextUtils.isEmpty is true for null and for an empty string, so a missing detail uses the
        // one-argument format with just the feature. Otherwise the two-placeholder format gets the
        // feature first and the detail second, so feature "X" and detail "Y" fill it in that
        // order.
        if (TextUtils.isEmpty(featureDetail)) {
            showContentText = String.format(ResourceUtils.getString2(R.string.checkin_homepage_outer_item_tag_1), feature);
        } else {
            showContentText = String.format(ResourceUtils.getString2(R.string.checkin_homepage_outer_item_tag),
                    feature, featureDetail);
        }
        return showContentText;
    }

}
