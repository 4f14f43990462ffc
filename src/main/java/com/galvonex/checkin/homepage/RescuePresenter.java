/*
 * Connects the rescue screen's view to the RescueAlarmHolder singleton and acts as its upload
 * callback. startRescue shows this week's failed records and then starts a batch upload. During a
 * batch the view's upload-all control is disabled, and it is re-enabled when the batch finishes,
 * with a toast whenever the batch is not a full success. Per-record results forwarded by the
 * activity go to the view's handleAttendResult.
 */
package com.galvonex.checkin.homepage;

import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.event.ClearFlagEvent;
import com.galvonex.checkin.event.HomepageEvent;
import com.galvonex.checkin.homepage.model.DAttendRescueModel;
import com.galvonex.checkin.homepage.view.AttendRescuePresenter;
import com.galvonex.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class RescuePresenter implements RescueAlarmHolder.RescueUploadCallback{

    private AttendRescuePresenter view;

    RescuePresenter(AttendRescuePresenter view) {
        this.view = view;
    }

    public void startRescue() {
        Logger.d("DAttendRescuePresenter", "initRescueDataAndView");
        // Uses the same query as the batch upload, so the list shows the records the upload is
        // about to send.
        List<DASignOfflineData> rescueAttends = loadExceptionAttends();
        view.showList(rescueAttends);
        view.updateFailedCount(rescueAttends);
        view.refreshAdapter();
        // If a batch is already running, this call returns without calling back, so the control's
        // state is left as it is.
        RescueAlarmHolder.getInstance().startUploadAll(this);
    }


    private  List<DASignOfflineData> loadExceptionAttends() {
        DAttendRescueModel mModel = RescueAlarmHolder.getModelInstance();
        List<DASignOfflineData> rescueAttends = mModel.queryCurrentWeekRecords();
        return rescueAttends;
    }

    public void deleteException(DASignOfflineData attend) {
        Logger.d("DAttendRescuePresenter", "deleteExceptionAttend");
        // The record is deleted locally first, so the failed count re-queried just below already
        // excludes it.
        RescueAlarmHolder.getModelInstance().deleteRescueRecord(attend);
        view.removeItem(attend);
        List<DASignOfflineData> rescueAttends = loadExceptionAttends();
        view.updateFailedCount(rescueAttends);
        EventBus.getDefault().post(new ClearFlagEvent(102));
    }

    @Override
    public void onUploadStart() {
        view.setUploadAllEnabled(false);
    }

    @Override
    public void onUploadProgress(int totalCount, int finishCount) {

    }

    @Override
    public void onUploadFinished(boolean success) {
        // An empty batch also reports false, so this toast appears when there is nothing to
        // upload.
        if (!success) {
            ToastUtils2.showToast(MelvenixApplication.getContext(),
                    R.string.ext_183);
        }
        view.setUploadAllEnabled(true);
    }

    public void notifyRescueAttendUpload(HomepageEvent signData) {
        Logger.d("DAttendRescuePresenter", "notifyRescueAttendUpload");
        if (signData != null) {
            view.handleAttendResult(signData.homepageData);
        }
    }

    public void uploadAllFailedAttend(View v) {
        Logger.d("DAttendRescuePresenter", "uploadAllFailedAttend");
        // The list is refreshed before a retry batch is started.
        view.refreshAdapter();
        RescueAlarmHolder.getInstance().startUploadAll(this);
    }

}
