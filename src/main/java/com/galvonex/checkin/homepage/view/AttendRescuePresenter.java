/*
 * Drives the rescue check-in screen for DailyAttendRescueActivity. The constructor looks up the
 * views once, and showList builds a DAttendRescueAdapter over the offline sign records. Later
 * calls mark, remove or update rows in that adapter. Row actions come back through onRescueAction
 * and button clicks through onClick, and both hand the work to the activity. After each upload
 * result the pending rows are recounted, and at zero the content panel gives way to the finish
 * panel after a short delay. The methods that touch the adapter do nothing until showList has run.
 */
package com.galvonex.checkin.homepage.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.homepage.DAttendRescueAdapter;
import com.galvonex.checkin.homepage.DailyAttendRescueActivity;
import com.galvonex.checkin.homepage.RescueResult;
import com.galvonex.checkin.utils.CheckinDataUtils;

import java.util.List;

/**
 * @描述 补救打卡界面的视图控制
 **/
public class AttendRescuePresenter implements View.OnClickListener, DAttendRescueAdapter.RescueActionListener {

    private DailyAttendRescueActivity activity;
    private RecyclerView exceptionList;
    private TextView exceptionCountView;
    private View contentView;
    private View uploadFinishView;
    private TextView uploadAllView;
    private View backHomeView;

    /**
     * Created only in showList. refreshAdapter, removeItem and handleAttendResult check it for
     * null, so they do nothing before the list is shown.
     */
    private DAttendRescueAdapter rescueAdapter;

    /**
     * Bound to the main looper, so the delayed panel swap runs on the UI thread.
     */
    private Handler mHandler;

    public AttendRescuePresenter(DailyAttendRescueActivity activity) {
        this.activity = activity;
        mHandler = new Handler(Looper.getMainLooper());
        exceptionList = activity.findViewById(R.id.exceptionRV);
        exceptionCountView = activity.findViewById(R.id.tv_exception_count);
        contentView = activity.findViewById(R.id.ll_content);
        uploadFinishView = activity.findViewById(R.id.ll_upload_finish);
        uploadAllView = activity.findViewById(R.id.tv_upload_all);
        backHomeView = activity.findViewById(R.id.backAttendHomeBtn);

        exceptionList.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Defers the panel swap by 300 ms on the main-thread handler, and each call posts its own
     * Runnable.
     */
    private void scheduleShowFinish() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showUploadFinish();
            }
        }, 300);
    }

    /**
     * 全部上传后，展示已全部上传无异常页面
     */
    private void showUploadFinish() {
        contentView.setVisibility(View.GONE);
        uploadFinishView.setVisibility(View.VISIBLE);
        // The back button gets its listener only here, so it responds only after the finish panel
        // has been shown.
        backHomeView.setOnClickListener(this);
    }


    private void showFailedCount(int count) {
        // The count is passed as a String that fills the resource placeholder, so 3 becomes "3".
        String content = String.format(ResourceUtils.getString2(R.string.tip_check_in_failed_count), String.valueOf(count));
        exceptionCountView.setText(content);
    }

    /**
     * 将补救列表置为“待上传”状态
     */
    public void refreshAdapter() {
        if (rescueAdapter != null) {
            rescueAdapter.markWaitingToUpload();
        }
    }

    @Override
    public void onRescueAction(DASignOfflineData signOfflineData) {
        // Adapter callback for a single row; the upload for that record is left to the activity.
        activity.rescueAttend(signOfflineData);
    }

    /**
     * 从列表中移除该条补救记录，无待上传记录时禁用立即上传
     */
    public void removeItem(DASignOfflineData signOfflineData) {
        if (rescueAdapter != null && signOfflineData != null) {
            rescueAdapter.removeItem(signOfflineData);
            // A pending count of zero or less disables the upload-all button. Only
            // setUploadAllEnabled(true) turns it back on.
            if (rescueAdapter.countPendingUploads() <= 0) {
                setUploadAllEnabled(false);
            }
        }
    }

    public void showList(List<DASignOfflineData> signOfflineDataList) {
        contentView.setVisibility(View.VISIBLE);
        uploadFinishView.setVisibility(View.GONE);

        // A new adapter replaces any earlier one, so state held by the old adapter, such as
        // waiting-to-upload marks, is not carried over.
        rescueAdapter = new DAttendRescueAdapter(signOfflineDataList, this);
        exceptionList.setAdapter(rescueAdapter);
    }

    public void updateFailedCount(List<DASignOfflineData> failedData) {
        // A null or empty list counts as zero failures.
        int failedCount = ResourceUtils.isEmpty(failedData) ? 0 : failedData.size();
        showFailedCount(failedCount);
    }

    /**
     * 刷新本次补救打卡上传结果
     */
    public void handleAttendResult(RescueResult rescueResult) {
        if (rescueAdapter != null) {
            rescueAdapter.updateUploadState(rescueResult);
            // Recounted after the result is applied. If two rows are still pending, the label
            // shows 2 and the list stays visible; at 0 the finish panel is scheduled.
            int unFinishCount = rescueAdapter.countPendingUploads();
            if (unFinishCount == 0) {
                showFailedCount(0);
                scheduleShowFinish();
            } else {
                showFailedCount(unFinishCount);
            }
        }
    }

    /**
     * 设置立即上传按钮的状态
     */
    public void setUploadAllEnabled(boolean enable) {
        // Enabling also attaches this presenter as the click listener. Disabling only turns the
        // view off and leaves the listener in place.
        if (enable) {
            uploadAllView.setEnabled(true);
            uploadAllView.setOnClickListener(this);
        } else {
            uploadAllView.setEnabled(false);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == uploadAllView) {
            // When offline, a tap shows a toast and returns before the activity is asked to upload
            // anything.
            if (!CheckinDataUtils.isNetworkConnected()) {
                ToastUtils2.showToast(activity, R.string.ext_495);
                return;
            }
            activity.uploadAllFailedAttend(v);
        } else if (v == backHomeView) {
            activity.finish();
        }
    }
}
