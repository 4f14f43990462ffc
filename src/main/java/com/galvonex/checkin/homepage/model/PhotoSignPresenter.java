/*
 * Runs photo-based attendance sign-ins and reports each outcome through a SignCallback.
 * signWithAttachments blocks while it uploads local images and then submits the sign with the
 * collected file ids. signByPhoto instead queues one asynchronous sign request and maps its
 * response in callbacks. saveOfflineSign stores the sign locally. Every outcome goes through
 * dispatchSignResult into delegateCallback, which saves the server record before it notifies the
 * caller's callback. Both network paths write the shared signResult field, and saveSignRecord and
 * getSignResult read it, so the last response received is what they see.
 */
package com.galvonex.checkin.homepage.model;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.melvenix.android.config.AppConfig;
import com.galvonex.checkin.event.ClearFlagEvent;
import com.galvonex.checkin.data.DAttendNetWrapBean;
import com.galvonex.checkin.data.PictureSignBean;
import com.galvonex.checkin.data.database.DASignData;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.request.DAttendSignPhotoRequest;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.checkin.utils.SignParamBuilder;
import com.galvonex.checkin.utils.SignType;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PhotoSignPresenter extends BaseSignModel {

    /**
     * There are three outcomes: onSignRetry is raised only when the asynchronous request returns
     * error code -2, and onSignError also carries the offline sign results from saveOfflineSign.
     */
    public interface SignCallback {
        void onSignError(int errorCode, String errorMessage, PictureSignBean result);

        void onSignSuccess(PictureSignBean result);

        void onSignRetry();
    }

    /**
     * Holds the last parsed response from either network path, including unsuccessful ones.
     * saveSignRecord reads it on success, so it must be assigned before the success is dispatched.
     */
    private DAttendNetWrapBean signResult;
    private SignCallback callback;

    /**
     * Sits between dispatchSignResult and the caller's callback, so a null callback is tolerated
     * and local persistence happens before anyone is notified.
     */
    private SignCallback delegateCallback = new SignCallback() {
        @Override
        public void onSignError(int errorCode, String errorMessage, PictureSignBean result) {
            if (callback != null) {
                callback.onSignError(errorCode, errorMessage, result);
            }
        }

        @Override
        public void onSignSuccess(PictureSignBean result) {
            // 刷新数据
            saveSignRecord();
            if (callback != null) {
                callback.onSignSuccess(result);
            }
        }

        @Override
        public void onSignRetry() {
            if (callback != null) {
                callback.onSignRetry();
            }
        }
    };

    PhotoSignPresenter(Context context) {
        super(context);
    }

    void setCallback(SignCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the sign in the offline table and posts the same ClearFlagEvent(101) used after an
     * online save. It then reports the sign as an error with offline set to true, errorCode 0 and
     * a null reason. Because it is not a success, saveSignRecord is not triggered.
     */
    void saveOfflineSign(String recordid, String photoids, ArrayList<StatusAttachment> attachmentList, String remark,
                         int type, long time, String pointid, String token) {
        DASignOfflineData offline = new DASignOfflineData();
        offline.attachment = attachmentList;
        offline.clockInType = type;
        offline.remark = remark;
        offline.feature = remark;
        offline.time = time;
        offline.configId = pointid;
        offline.photoIds = photoids;
        offline.attachmentToJson();
        offline.configId = pointid;
        offline.xtoken = token;
        offline.recordId = recordid;
        // The insert must happen before the event is posted, so listeners refreshing on
        // ClearFlagEvent see the new offline row.
        getPersistenceModel().insertSignOffline(offline);
        EventBus.getDefault().post(new ClearFlagEvent(101));

        dispatchSignResult(false, recordid, 0, null, null, photoids, attachmentList,
                remark, type, time, true, pointid, token);
    }

    /**
     * Returns true when there was nothing to upload or when the server accepted the sign. It
     * returns false when the upload or submit failed. It does not dispatch to the callback.
     */
    boolean signWithAttachments(int type, String splitAddress, long onDutyTime, String note,
                                String branch, String pointid, String remoteIds, List<StatusAttachment> attachmentList) {
        return uploadAndSign(type, splitAddress, onDutyTime, note, branch, pointid, remoteIds, attachmentList);
    }

    /**
     * May be null before any response arrives, and may still hold an earlier response if the
     * latest request threw before parsing.
     */
    DAttendNetWrapBean getSignResult() {
        return signResult;
    }

    /**
     * Arguments are passed positionally: split fills remoteIds, note fills address, and branch
     * fills note of requestPhotoSign.
     */
    void signByPhoto(String locationName, String split, int type, String note, String branch, long onDutyTime) {
        requestPhotoSign(locationName, split, type, note, branch, onDutyTime);
    }

    private void dispatchSignResult(boolean success, String recordid, int errorCode, String reason,
                                    String locationId, String remoteIds, ArrayList<StatusAttachment> attachmentList,
                                    String note, int type, long time, boolean offline,
                                    String pointid, String token) {
        PictureSignBean result = new PictureSignBean(attachmentList);

        // Types 1 and 2 become 5 and 6 in the reported result, for example a type 2 sign is
        // reported as type 6. Any other value passes through unchanged.
        if (type == 1) {
            type = 5;
        } else if (type == 2)
            type = 6;

        result.setType(type);
        result.setFeature(note);
        result.setSignOffline(offline);
        result.setRecordId(recordid);
        result.setTime(time);
        result.setPhotoIds(remoteIds);
        result.setToken(token);
        result.setConfigId(pointid);
        // The point id is set only on success, while configId is copied in both branches from
        // pointid, which the network paths pass as null.
        if (success) {
            result.setPointId(locationId);
            delegateCallback.onSignSuccess(result);
        } else {
            delegateCallback.onSignError(errorCode, reason, result);
        }
    }

    /**
     * Blocks the calling thread on performRequest. Any exception, including a null or non-JSON
     * result, is caught and returns false. signResult is updated whenever parsing succeeds, even
     * for an unsuccessful response.
     */
    private boolean submitPhotoSign(int type, String splitAddress, long onDutyTime, String note,
                                    String branch, String pointId, String remoteIds) {
        // Only logs the parameters. The request itself is built separately below.
        Logger.log("yzj_attend", SignParamBuilder.buildSignParams(SignType.sign_out, 0, null, null, null, null, pointId, null, null,
                remoteIds, splitAddress, onDutyTime, type, note, branch, null));
        DAttendNetWrapBean result = null;
        DAttendSignPhotoRequest request = new DAttendSignPhotoRequest(null);
        request.setParams(null, remoteIds, note, branch, type, splitAddress, pointId, onDutyTime);
        boolean success = false;

        try {
            Response response = NetworkManager.getInstance().performRequest(request);
            JSONObject obj = (JSONObject) response.getResult();
            Gson gson = GsonHolder.getDefaultGson();

            result = gson.fromJson(obj.toString(), DAttendNetWrapBean.class);
            signResult = result;
            if (result != null && result.isSuccess()) {
                Logger.log("checkin", "拍照签到 拍照离线签到 成功");
                success = true;
            }
        } catch (Exception e) {
            Logger.log("checkin", "拍照签到 拍照离线签到 失败");
        }
        return success;
    }

    /**
     * Copies the fields of the last response into a DASignData row. It does nothing when there is
     * no response or its data is null, so a success without data stores nothing and posts no
     * event.
     */
    private void saveSignRecord() {
        if (signResult != null && signResult.getData() != null) {
            DASignData localData = new DASignData();
            localData.photoIds = signResult.getData().getPhotoIds();
            localData.clockInType = signResult.getData().getClockInType();
            localData.time = signResult.getData().getTime();
            localData.feature = signResult.getData().getFeature();
            localData.featureDetail = signResult.getData().getFeatureDetail();
            localData.recordId = signResult.getData().getRecordId();
            localData.pointIndex = signResult.getData().getPointIndex();
            localData.pointId = signResult.getData().getPointId();
            localData.pointType = signResult.getData().getPointType();

            getPersistenceModel().insertSign(localData);
            // 刷新数据
            EventBus.getDefault().post(new ClearFlagEvent(101));
        }
    }

    /**
     * The upload host is requested for the "attendance" business type and passed to the upload
     * request as its token.
     */
    private boolean uploadAndSign(int type, String splitAddress, long onDutyTime, String note, String branch, String pointId, String remoteIds, List<StatusAttachment> attachmentList) {
        String upToken = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "attendance");

        SendShareLocalFileRequest request = new SendShareLocalFileRequest(null, upToken);
        request.setBizType("attendance");
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> remotes = new ArrayList<String>();
        // A non-null attachment list takes precedence and remoteIds is then ignored. A missing
        // thumbnail is replaced by a placeholder image, so each attachment still yields one
        // upload.
        if (attachmentList != null) {
            for (StatusAttachment attachment : attachmentList) {
                File localImage = new File(attachment.getThumbUrl());
                if (localImage.exists()) {
                    paths.add(attachment.getThumbUrl());
                } else {
                    paths.add(CheckinDataUtils.getPlaceholderImagePath());
                }
            }
        } else if (!TextUtils.isEmpty(remoteIds)) {
            // Entries containing the external storage root are treated as local files to upload,
            // and others as ids already on the server. With a root of /storage/emulated/0,
            // "/storage/emulated/0/a.jpg,r1" gives paths [that file] and remotes [r1].
            String[] localTemps = remoteIds.split(",");
            for (String temp : localTemps) {
                if (temp.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    paths.add(temp);
                } else {
                    remotes.add(temp);
                }
            }
        }
        // When both lists are empty there is nothing to upload or sign, and the method reports
        // true without any network call.
        if (paths.size() > 0 || remotes.size() > 0) {

            boolean success = false;

            if (paths.size() > 0) {
                request.setFilePaths(paths);
                try {
                    Response response = NetworkManager.getInstance().performRequest(request);
                    // The upload runs synchronously. A failure or a cast error jumps to the catch
                    // below and skips the sign submit, so the method returns false.
                    List<KdFileInfo> results = (List<KdFileInfo>) response.getResult();

                    String rootPath = PathUtils.getRootPath();

                    StringBuilder fileIdList = new StringBuilder();
                    if (results != null && results.size() > 0) {

                        for (KdFileInfo info : results) {
                            String fileId = info.getFileId();
                            // Results without a file id are skipped entirely, including the album
                            // save for that file.
                            if (!TextUtils.isEmpty(fileId)) {
                                // Ids are joined with a trailing comma, for example uploads f1 and
                                // f2 plus remote r1 give "f1,f2,r1,".
                                fileIdList.append(fileId).append(",");
                            } else {
                                continue;
                            }
                            String fileName = info.getFileName();
                            if (!TextUtils.isEmpty(fileName)) {
                                // Matches the uploaded file name back to its attachment so the
                                // full-size local original, not the thumbnail, is copied to the
                                // album and then deleted. This only happens when attachments were
                                // passed in.
                                String tempImage = findOriginalUrl(fileName, attachmentList, rootPath);
                                if (!TextUtils.isEmpty(tempImage)) {
                                    CheckinHelper.saveImageToAlbum(tempImage);
                                    FileUtils2.deleteFile(tempImage);
                                }
                            }
                        }
                    }
                    if (remotes.size() > 0) {
                        for (String remote : remotes) {
                            fileIdList.append(remote).append(",");
                        }
                    }
                    success = submitPhotoSign(type, splitAddress, onDutyTime, note, branch, pointId, fileIdList.toString());
                } catch (Exception e) {
                    Logger.log("checkin", "拍照签到 拍照离线签到 失败");
                }
            } else {
                // Nothing is local here, so the already-uploaded ids are submitted directly
                // without an upload.
                StringBuilder fileIdList = new StringBuilder();
                if (remotes.size() > 0) {
                    for (String remote : remotes) {
                        fileIdList.append(remote).append(",");
                    }
                }
                success = submitPhotoSign(type, splitAddress, onDutyTime, note, branch, pointId, fileIdList.toString());
            }
            return success;
        } else {
            // 没有需要上传的图片
            return true;
        }
    }

    /**
     * The request is queued and the method returns at once. Every outcome, except a cancel,
     * reaches the callback from the response callbacks below.
     */
    private void requestPhotoSign(String locationName, final String remoteIds, final int type, String address,
                                  String note, long onDutyTime) {
        Logger.log("yzj_attend", SignParamBuilder.buildSignParams(SignType.sign_out, 0, null, locationName, null, null, note, null, null,
                remoteIds, address, onDutyTime, type, null, null, null));
        // A one-element array lets the anonymous callback assign the parsed response from inside
        // the inner class.
        final DAttendNetWrapBean[] result = {null};
        final long time = onDutyTime;
        final String feature = address;
        DAttendSignPhotoRequest request = new DAttendSignPhotoRequest(new Response.ResponseCallback() {

            @Override
            protected void onFail(NetworkException e) {
                Logger.log("checkin", "签到 拍照签到失败");

                // Network failures are reported as offline errors with a freshly generated record
                // id, since the server returned none.
                dispatchSignResult(false, ResourceUtils.getUUID(), 0, null, null, remoteIds, null, feature, type, time, true, null, null);
            }

            @Override
            protected boolean isCanceled() {
                // Once the activity is destroyed the response is treated as canceled.
                return ActivityUtils.isActivityDestroyed(getContext());
            }

            @Override
            protected void onSuccess(Object arg0) {
                JSONObject object = (JSONObject) arg0;
                Logger.log("checkin", "签到 拍照签到成功");
                try {
                    Gson gson = GsonHolder.getDefaultGson();
                    result[0] = gson.fromJson(object.toString(), DAttendNetWrapBean.class);
                    signResult = result[0];
                } catch (JsonSyntaxException e) {
                    Logger.log("checkin", "签到 解析拍照失败");
                    // A response that cannot be parsed is treated like a network failure: offline,
                    // with a generated record id.
                    dispatchSignResult(false, ResourceUtils.getUUID(), 0, null, null, remoteIds, null, feature, type, time, true, null, null);
                    return;
                }
                if (result[0] != null && !result[0].isSuccess()) {
                    int errorCode = result[0].getErrorCode();
                    // Error code -2 asks the caller to retry, and no result is dispatched in that
                    // case.
                    if (errorCode == -2) {
                        delegateCallback.onSignRetry();
                        return;
                    }
                }

                String locationId = null;
                String recordid = null;
                if (result[0] != null && result[0].getData() != null) {
                    locationId = result[0].getData().getPointId();
                    recordid = result[0].getData().getRecordId();
                }

                // A null parse result counts as failure with error code 0 and a null message,
                // through the extract helpers.
                boolean success = result[0] != null && result[0].isSuccess();
                int errorCode = extractErrorCode(result[0]);
                String reason = extractErrorMessage(result[0]);

                // Failed signs get a generated record id, while successful ones keep the server's
                // record id. The result is marked online either way.
                dispatchSignResult(success, !success ? ResourceUtils.getUUID() : recordid, errorCode, reason, locationId,
                        remoteIds, null, feature, type, time, false, null, null);
            }

            ;
        });
        // The two empty strings fill the request slots that submitPhotoSign uses for note and
        // branch.
        request.setParams(locationName, remoteIds, "", "", type, address, note, onDutyTime);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Returns an original path only when its thumbnail path contains the uploaded file name and
     * the original lies under rootPath. Files outside that root are never returned, so the caller
     * never deletes them. It returns null for a null or empty list.
     */
    private String findOriginalUrl(String fileName, List<StatusAttachment> list, String rootPath) {
        if (!ResourceUtils.isEmpty(list)) {
            for (StatusAttachment attachment : list) {
                String original = attachment.getOriginalUrl();
                String small = attachment.getThumbUrl();
                if (!TextUtils.isEmpty(original) && !TextUtils.isEmpty(small)) {
                    if (small.contains(fileName)) {
                        if (!TextUtils.isEmpty(rootPath) && original.startsWith(rootPath)
                                ) {
                            return original;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives 0 for a missing response, so the callback gets a default code instead of a
     * NullPointerException.
     */
    private int extractErrorCode(DAttendNetWrapBean result) {
        return result == null ? 0 : result.getErrorCode();
    }

    private String extractErrorMessage(DAttendNetWrapBean result) {
        return result == null ? null : result.getError();
    }
}
