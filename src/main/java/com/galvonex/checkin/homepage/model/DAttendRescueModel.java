/*
 * Replays check-ins that were stored offline. queryCurrentWeekRecords returns this week's saved
 * records and deletes older ones, and each record can then be resubmitted through the photo,
 * sign-out or sign-in path. Each submit method returns whether it succeeded and leaves the stored
 * record in place; deleteRescueRecord removes it. The three submitting models are built once in
 * the constructor from the same context.
 */
package com.galvonex.checkin.homepage.model;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.data.database.DASignOfflineHelper;
import com.galvonex.checkin.utils.SignOfflineUtils;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：处理离线打卡功能
 */
public class DAttendRescueModel {

    private DASignOfflineHelper offlineHelper;
    private AttendSignModel attendSignModel;
    private SignOutModel signOutModel;
    private PhotoSignPresenter photoSignPresenter;

    public DAttendRescueModel(Context context) {
        offlineHelper = new DASignOfflineHelper(context, "");
        attendSignModel = new AttendSignModel(context);
        signOutModel = new SignOutModel(context);
        photoSignPresenter = new PhotoSignPresenter(context);
    }

    /**
     * Records whose time is at or after the week start are returned, and the rest are deleted from
     * storage during this call, so reading also prunes. Example: with week start W, a record at W
     * is kept and one at W minus 1 ms is deleted. The result is never null, only possibly empty.
     */
    public List<DASignOfflineData> queryCurrentWeekRecords() {
        if (offlineHelper == null) {
            // If the helper was cleared, it is rebuilt from the application context.
            offlineHelper = new DASignOfflineHelper(MelvenixApplication.getContext(), "");
        }
        long startTime = SignOfflineUtils.getWeekStartTime(System.currentTimeMillis());
        List<DASignOfflineData> rescueData = new ArrayList<>();
        List<DASignOfflineData> signOfflines = offlineHelper.queryAll();
        List<DASignOfflineData> deleteSigns = new ArrayList<>();
        if (!ResourceUtils.isEmpty(signOfflines)) {
            for (DASignOfflineData signOffline : signOfflines) {
                if (signOffline.time >= startTime) {
                    rescueData.add(signOffline);
                } else {
                    deleteSigns.add(signOffline);
                }
            }
        }
        if (!ResourceUtils.isEmpty(deleteSigns)) {  //删除已经过期离线打卡记录
            for (DASignOfflineData delete : deleteSigns) {
                deleteRescueRecord(delete);
            }
        }
        return rescueData;
    }

    public void deleteRescueRecord(DASignOfflineData data) {
        if (offlineHelper != null) {
            int delete = offlineHelper.delelteItem(data);
            Logger.i("DAttendRescueModel", "deleteRescueAttend: " + delete);
        }
    }

    public boolean rescuePhotoSign(DASignOfflineData data) {
        // clockInType 5 maps to sign type 1; every other value, for example 3, maps to 2.
        int signType = data.clockInType == 5 ? 1 : 2;
        boolean isSuccess = photoSignPresenter.signWithAttachments(signType, data.feature, data.time,
                data.xtoken, data.token, data.configId, data.photoIds, data.attachment);
        Logger.i("DAttendRescueModel", "signPhotoRescue:" + isSuccess);
        return isSuccess;
    }

    public boolean rescueSignOut(DASignOfflineData data) {
        boolean isSuccess = signOutModel.retryOfflineSign(data);
        Logger.i("DAttendRescueModel", "signOutRescue:" + isSuccess);
        return isSuccess;
    }

    public boolean rescueSignIn(DASignOfflineData data) {
        boolean isSuccess = attendSignModel.signOffline(
                data.lat, data.lng, data.ssid, data.bssid,
                data.photoIds, data.xtoken, data.token, data.configId,
                data.feature, data.positionId);
        Logger.i("DAttendRescueModel", "signInRescue: " + isSuccess);
        return isSuccess;
    }
}
