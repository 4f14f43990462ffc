/*
 * Shows a banner with the number of this week's offline check-ins still waiting for upload, and
 * hides it when there are none. The count comes from RescueAlarmHolder's model. The first onResume
 * after onCreate always recounts, while later resumes recount only while the banner is visible.
 */
package com.galvonex.checkin.homepage.control;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.homepage.DailyAttendController;
import com.galvonex.checkin.homepage.RescueAlarmHolder;

import java.util.List;

public class OfflineUploadTipView implements View.OnClickListener {

    private RelativeLayout container;
    private TextView tipText;
    private TextView uploadAllButton;

    private DailyAttendController callback;

    /**
     * is first initialized
     */
    private boolean pendingInitialRefresh;

    public OfflineUploadTipView(RelativeLayout container, DailyAttendController controller) {
        this.container = container;
        this.callback = controller;
        tipText = container.findViewById(R.id.tv_upload_tip);
        uploadAllButton = container.findViewById(R.id.tv_upload_all);
        uploadAllButton.setOnClickListener(this);
    }

    private void refreshCount() {//显示待上传的打卡数量
        // A null or empty list counts as zero, which hides the banner.
        List<DASignOfflineData> signList = RescueAlarmHolder.getModelInstance().queryCurrentWeekRecords();
        int count = 0;
        if (!ResourceUtils.isEmpty(signList)) {
            count = signList.size();
        }
        updateVisibility(count);
    }

    private void updateVisibility(int count) {
        boolean visibility = count > 0;
        container.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (visibility) {
            updateTipText(count);
        }
    }

    private void updateTipText(int count) {
        // The count is passed as a string argument to the format resource.
        String picture = String.format(ResourceUtils.getString2(R.string.tip_not_all_daily_attend_success), String.valueOf(count));
        tipText.setText(picture);
    }

    /**
     * A hidden banner is not rechecked here, so new offline records show up only after the next
     * onCreate and onResume pair.
     */
    public void refreshIfVisible() {
        if (container.getVisibility() == View.VISIBLE) {
            refreshCount();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == uploadAllButton) {
            // Tapping the upload-all button calls hideLoading on the controller.
            callback.hideLoading();
        }
    }

    public void onCreate() {
        pendingInitialRefresh = true;
    }

    public void onResume() {
        if (pendingInitialRefresh) {
            refreshCount();
            pendingInitialRefresh = false;
        } else {
            refreshIfVisible();
        }
    }

}
