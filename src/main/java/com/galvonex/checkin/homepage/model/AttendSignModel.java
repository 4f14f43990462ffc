/*
 * Sends in-office attendance sign-ins. Online sign-ins are asynchronous and report through a
 * SignCallback; offline records are re-sent synchronously. The async entry points first copy their
 * arguments into shared fields via setSignParams, optionally upload photos, then read the current
 * Wi-Fi and enqueue a DAttendSignInRequest. A successful response starts a bonus load through
 * DaBonusLoader, and only that loader's callback forwards the success and saves it locally.
 * Failures pass through the internal listener, which may fetch a clock token and store an offline
 * record. signOffline re-sends such records, uploading local photos first when needed, and returns
 * whether the server accepted the sign.
 */
package com.galvonex.checkin.homepage.model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.melvenix.android.config.AppConfig;
import com.galvonex.checkin.data.DABonusNetBean;
import com.galvonex.checkin.data.DAttendClockTokenBean;
import com.galvonex.checkin.data.DAttendNetWrapBean;
import com.galvonex.checkin.data.database.DASignData;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.event.ClearFlagEvent;
import com.galvonex.checkin.request.DAttendSignInRequest;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.checkin.utils.ClockTokenHelper;
import com.galvonex.checkin.utils.SignParamBuilder;
import com.galvonex.checkin.utils.SignType;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 内勤签到
 */

public class AttendSignModel extends BaseSignModel implements DaBonusLoader.BonusCallback {
    /**
     * Shared sign state written by setSignParams and signWithCurrentWifi, then read later by the
     * response and upload callbacks. A second sign started before the first one answers overwrites
     * the values those callbacks report.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String ssid = "";
    private String bssid = "";
    private String feature = "";
    private String photoIds = "";
    private String configId = "";
    private String token = "";

    /**
     * Replaced only when setSignParams receives a non-null list, so the online and offline entry
     * points that pass null keep the previous attachments.
     */
    private List<StatusAttachment> attachments = new ArrayList<>();

    /**
     * Written by the sign request callbacks and read by onResult(boolean), getSignResult and the
     * offline-save decision.
     */
    private DAttendNetWrapBean signResult;
    private DaBonusLoader signHelper;
    private SignCallback callback;

    /**
     * Holds the tag of the latest photo upload; PhotoUploadCallback.isCanceled compares each
     * response's tag against it.
     */
    private String recordId = "";
    private String uploadTag = "";
    private String positionId;
    private YZJLocation location;

    /**
     * The model registers itself as the bonus listener, so onResult(boolean) runs once the bonus
     * load that follows a successful sign finishes.
     */
    AttendSignModel(Context context) {
        super(context);
        signHelper = new DaBonusLoader(context);
        signHelper.setBonusListener(this);
    }

    void setCallback(SignCallback callback) {
        this.callback = callback;
    }

    /**
     * Online sign whose photoIds are already server ids; ssid and bssid are stored empty here and
     * filled from the current Wi-Fi by signWithCurrentWifi.
     */
    void signIn(String recordId, double latitude, double longitude, String feature,
                String photoIds, String configId, String positionId, String token, YZJLocation location) {
        setSignParams(recordId, latitude, longitude, feature, "", "", photoIds, configId,
                null, positionId, token, location);

        signWithCurrentWifi(recordId, latitude, longitude, photoIds, feature, configId, positionId, token, location);
    }

    /**
     * The stored token is empty, so a later failure takes the clock-token and offline-record path.
     * Signing resumes in PhotoUploadCallback.handleUploadSuccess once the upload answers.
     */
    void signInWithPhotos(String recordId, double latitude, double longitude, String feature,
                          ArrayList<StatusAttachment> attachments, String configId, String positionId, YZJLocation location) {
        setSignParams(recordId, latitude, longitude, feature, "", "", "", configId, attachments, positionId, "", location);

        uploadPhotos(attachments);
    }

    /**
     * The request is sent with a null face token, while the stored token field is empty; any
     * failure therefore leads to a clock-token request.
     */
    void signInOffline(String recordId, double latitude, double longitude, String feature, String configId, String positionId, YZJLocation location) {
        setSignParams(recordId, latitude, longitude, feature, "", "", "", configId, null, positionId, "", location);

        signWithCurrentWifi(recordId, latitude, longitude, "", feature, configId, positionId, null, location);
    }

    /**
     * Blocks until the network calls finish and returns true only when the server reports success.
     * Empty ssid or bssid arguments are filled from the Wi-Fi the device is on now, not the one at
     * the original sign time.
     */
    boolean signOffline(double latitude, double longitude, String ssid, String bssid, String photoIds, String feature, String token, String configId, String signFeature, String positionId) {
        boolean offLinePhotoSign = TextUtils.isEmpty(photoIds);

        WifiInfo info = CheckinDataUtils.getCurrentWifiInfo();
        if (TextUtils.isEmpty(ssid)) {
            ssid = CheckinDataUtils.getSsidName(info);
        }

        if (TextUtils.isEmpty(bssid)) {
            bssid = CheckinDataUtils.formatBssid(info);
        }
        // Empty photoIds sign without photos. Otherwise, a value containing the external storage
        // path is treated as local files to upload first, and anything else is sent as existing
        // file ids.
        if (offLinePhotoSign) {
            return signOfflineRequest(latitude, longitude, ssid, bssid, "", feature, token, configId, signFeature, positionId);
        } else {
            if (photoIds.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                return signOfflineWithPhotos(latitude, longitude, ssid, bssid, photoIds, feature, token, configId, signFeature, positionId);
            } else {
                return signOfflineRequest(latitude, longitude, ssid, bssid, photoIds, feature, token, configId, signFeature, positionId);
            }
        }
    }

    DAttendNetWrapBean getSignResult() {
        return signResult;
    }

    DABonusNetBean getBonusData() {
        return signHelper.getBonusBean();
    }

    /**
     * When no photoIds are given, they are built from the attachments with a trailing comma, using
     * the file id or else the thumbnail URL. For example, attachments with file ids "a" and ""
     * (thumb "t.jpg") give "a,t.jpg,". With no attachments the value stays "".
     */
    private void setSignParams(String recordId, double latitude, double longitude, String feature, String ssid, String bssid,
                               String photoIds, String configId, ArrayList<StatusAttachment> attachments, String positionId, String token, YZJLocation location) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.ssid = ssid;
        this.bssid = bssid;
        this.feature = feature;
        this.photoIds = photoIds;
        this.configId = configId;
        this.recordId = recordId;
        this.positionId = positionId;
        this.token = token;
        this.location = location;

        if (attachments != null) {
            this.attachments.clear();
            this.attachments.addAll(attachments);
        }
        if (TextUtils.isEmpty(this.photoIds)) {
            StringBuilder photoIds2 = new StringBuilder();
            for (StatusAttachment attachment : this.attachments) {
                photoIds2.append(TextUtils.isEmpty(attachment.getFileId()) ? attachment.getThumbUrl() : attachment.getFileId());
                photoIds2.append(",");
            }
            this.photoIds = photoIds2.toString();
        }
    }

    /**
     * Uploads each attachment's thumbnail path, not its original. The result arrives in
     * PhotoUploadCallback.
     */
    private void uploadPhotos(ArrayList<StatusAttachment> attachments) {
        Logger.print("checkin", "内勤签到 内勤拍照 上传照片");
        PhotoUploadCallback callback = new PhotoUploadCallback();
        callback.setAttachments(attachments);

        String host = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "attendance");
        SendShareLocalFileRequest request = new SendShareLocalFileRequest(callback, host);

        ArrayList<String> photoPaths = new ArrayList<>();
        for (StatusAttachment attachment : attachments) {
            photoPaths.add(attachment.getThumbUrl());
        }
        request.setFilePaths(photoPaths);
        // Each upload is tagged with its own request's toString. isCanceled compares a
        // response's tag with the latest uploadTag, so starting another upload changes how
        // responses to earlier ones are handled.
        uploadTag = request.toString();
        request.setTag(uploadTag);
        request.setBizType("attendance");

        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Overwrites the ssid and bssid fields with the current Wi-Fi. With a null context the request
     * gets empty strings and the fields keep their old values.
     */
    private void signWithCurrentWifi(final String recordId, final double latitude, final double longitude, String photoIds, String feature, String configId, String positionId, String token, YZJLocation location) {
        String finalBssid = "";
        String finalSsid = "";
        if (getContext() != null) {
            WifiInfo info = CheckinDataUtils.getCurrentWifiInfo();
            bssid = CheckinDataUtils.formatBssid(info);
            ssid = CheckinDataUtils.getSsidName(info);

            finalBssid = bssid;
            finalSsid = ssid;
        }

        // content and picUrls are always empty for online signs.
        requestSign(recordId, latitude, longitude, finalSsid, finalBssid, photoIds, "", "", configId, feature, positionId, token, location);
    }

    /**
     * Asynchronous. Every outcome ends in the listener, either through onResult, onLoginExpired,
     * or, after the bonus load, onSignSuccess.
     */
    private void requestSign(final String recordId, final double latitude, final double longitude, String ssid, String bssid,
                             String photoIds, final String content, String picUrls, String configId, String feature, String positionId, String token, YZJLocation location) {
        Logger.print("checkin", "内勤签到 参数：lat:" + latitude + " lng:" + longitude + " ssid:" + ssid + " bssid:" + bssid + " photoIds:" + photoIds + " token:" + picUrls + " configId:" + configId + ",feature =" + feature + ",positionId =" + positionId);
        Logger.print("yzj_attend", SignParamBuilder.buildSignParams(SignType.sign_in, 0, new YZJLocation(latitude, longitude), recordId, bssid, ssid, configId, feature, null, photoIds, null, -1, -1, content, picUrls, positionId));
        DAttendSignInRequest request = new DAttendSignInRequest(new Response.ResponseCallback() {
            @Override
            protected void onError(NetworkException exception) {
                Logger.print("checkin", "内勤签到 签到 失败");
                // Falls back to a localized network error text when the exception or its message
                // is missing.
                String errorMsg = (exception == null || TextUtils.isEmpty(exception.getErrorMessage())) ? ResourceUtils.getString2(R.string.network_error)
                        : exception.getErrorMessage();
                // On a network error the reported code is 0 with a fresh UUID as record id. Since
                // 0 is not in the listener's skip list, this can lead to an offline record being
                // saved.
                signResult = DAttendNetWrapBean.getNetworkErrorResp(errorMsg);
                listener.onResult(0, ResourceUtils.getUUID(), AttendSignModel.this.latitude, AttendSignModel.this.longitude, AttendSignModel.this.feature, AttendSignModel.this.ssid,
                        AttendSignModel.this.bssid, AttendSignModel.this.photoIds, AttendSignModel.this.configId, AttendSignModel.this.attachments, "", 0);
            }

            @Override
            protected void onSuccess(Object jsonObject) {
                handleSignResponse((JSONObject) jsonObject);
            }

            @Override
            protected boolean isCanceled() {
                // Responses are dropped once the owning screen is finishing.
                return ActivityUtils.isContextFinishing(AttendSignModel.this.getContext());
            }

            private void handleSignResponse(JSONObject json) {
                Logger.print("checkin", "内勤签到 签到 成功");
                boolean signSuccess = false;
                try {
                    // If parsing throws, signResult keeps whatever value it held before, so the
                    // code reported below comes from that value, or is 0 when it is null.
                    signResult = GsonHolder.getDefaultGson().fromJson(json.toString(), DAttendNetWrapBean.class);
                    signSuccess = isSignSuccess();
                } catch (Exception e) {
                    Logger.print("checkin", "内勤签到 解析 失败");
                    listener.onResult(errorCodeOf(signResult), ResourceUtils.getUUID(), AttendSignModel.this.latitude, AttendSignModel.this.longitude, AttendSignModel.this.feature, AttendSignModel.this.ssid, AttendSignModel.this.bssid, AttendSignModel.this.photoIds, AttendSignModel.this.configId, AttendSignModel.this.attachments, "", 0);
                    return;
                }

                // A success is not reported here; the bonus load runs first and onResult(boolean)
                // forwards signResult afterwards.
                if (signSuccess) {
                    signHelper.startLoadBonus();
                } else {
                    // A code of -2 only reports login expiry and skips any offline saving.
                    if (errorCodeOf(signResult) == -2) {
                        listener.onLoginExpired();
                        return;
                    }
                    listener.onResult(errorCodeOf(signResult), ResourceUtils.getUUID(), AttendSignModel.this.latitude, AttendSignModel.this.longitude, AttendSignModel.this.feature, AttendSignModel.this.ssid, AttendSignModel.this.bssid, AttendSignModel.this.photoIds, AttendSignModel.this.configId, AttendSignModel.this.attachments, "", 0);
                }
            }
        });
        request.setParams(recordId, latitude, longitude, ssid, bssid, photoIds, content, picUrls, configId, feature, positionId);
        request.setFaceToken(token);
        request.setAssistantLocationInfo(CheckinHelper.locationToJson(location));
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Copies the response data into a DASignData row in local storage. It does nothing when the
     * response or its data is missing.
     */
    private void saveSignData() {
        if (null != signResult && signResult.getData() != null) {
            DASignData signData = new DASignData();
            signData.photoIds = signResult.getData().getPhotoIds();
            signData.clockInType = signResult.getData().getClockInType();
            signData.time = signResult.getData().getTime();
            signData.feature = signResult.getData().getFeature();
            signData.featureDetail = signResult.getData().getFeatureDetail();
            signData.recordId = signResult.getData().getRecordId();
            signData.pointId = signResult.getData().getPointId();
            signData.pointIndex = signResult.getData().getPointIndex();
            signData.pointType = signResult.getData().getPointType();

            getPersistenceModel().insertSign(signData);
        }
    }

    /**
     * Success needs a non-null bean, non-null data and the success flag; a successful response
     * without data counts as a failure.
     */
    private boolean isSignSuccess() {
        return signResult != null && signResult.getData() != null && signResult.isSuccess();
    }

    /**
     * Results are dropped silently when no callback has been set.
     */
    private void notifyResult(int resultCode, String recordId, double latitude, double longitude, String feature,
                              String ssid, String bssid, String photoIds, String configId, List<StatusAttachment> attachments, String token,
                              long time) {
        if (callback != null) {
            callback.onResult(resultCode, recordId, latitude, longitude, feature, ssid, bssid, photoIds, configId, attachments, token, time);
        }
    }

    /**
     * A missing bean maps to code 0, the same code used for network and upload failures.
     */
    private int errorCodeOf(DAttendNetWrapBean resultBean) {
        return resultBean == null ? 0 : resultBean.getErrorCode();
    }

    /**
     * The boolean from the bonus load is ignored; signResult is forwarded whatever the bonus
     * outcome.
     */
    @Override
    public void onResult(boolean result) {
        if (listener != null) {
            listener.onSignSuccess(signResult);
        }
    }

    /**
     * Internal router between the request callbacks and the external callback. It decides, from
     * the error code and whether a face token was used, whether to save an offline record before
     * notifying.
     */
    private SignCallback listener = new SignCallback() {
        @Override
        public void onSignSuccess(DAttendNetWrapBean signResult) {
            // Only here is the sign stored locally and reported as a success.
            if (signResult != null && signResult.isSuccess()) {
                saveSignData();
                if (callback != null) {
                    callback.onSignSuccess(signResult);
                }
            } else {
                // A new UUID becomes the offline record id, so each failed attempt gets a separate
                // record.
                final int errorCode = errorCodeOf(signResult);
                final String recordId = ResourceUtils.getUUID();
                // These codes are reported with empty values and never saved offline.
                if (errorCode == -2
                        || errorCode == 1004
                        || errorCode == 1005
                        || errorCode == 1006
                        || errorCode == 1111
                        || errorCode == 2222
                ) {
                    // pass
                } else {
                    // With no face token, a clock token is fetched. On a usable token, the sign is
                    // saved offline and reported with that token and time; otherwise it is
                    // reported with empty values. A face-token sign or code 3333 is reported as
                    // 3333, so a code-0 failure with a face token becomes 3333.
                    if (errorCode != 3333 && TextUtils.isEmpty(token)) {
                        ClockTokenHelper.requestClockToken(new ClockTokenHelper.TokenCallback() {
                            @Override
                            public void onTokenSuccess(DAttendClockTokenBean attendClockTokenBean) {
                                if (attendClockTokenBean != null && !TextUtils.isEmpty(attendClockTokenBean.getToken())) {
                                    saveOfflineRecord(recordId, latitude, longitude, feature, ssid, bssid, photoIds, configId, positionId, attendClockTokenBean.getToken(), attendClockTokenBean.getTime());
                                    notifyResult(errorCode, recordId, latitude, longitude, feature, ssid, bssid, photoIds, configId, attachments, attendClockTokenBean.getToken(), attendClockTokenBean.getTime());
                                } else {
                                    notifyResult(errorCode, recordId, 0, 0, "", "", "", "", "", null, "", 0);
                                }
                            }

                            @Override
                            public void onTokenError(NetworkException e) {
                                notifyResult(errorCode, recordId, 0, 0, "", "", "", "", "", null, "", 0);
                            }
                        });
                        return;
                    } else {
                        notifyResult(3333, recordId, 0, 0, "", "", "", "", "", null, "", 0);
                        return;
                    }
                }
                notifyResult(errorCode, recordId, 0, 0, "", "", "", "", "", null, "", 0);
            }
        }

        // Makes the same decision as onSignSuccess, but for errors raised before the bonus step.
        // The coordinate and Wi-Fi parameters shadow the fields and are unused; the saved and
        // reported values come from the model's fields.
        @Override
        public void onResult(final int resultCode, final String recordId, double latitude, double longitude, String feature,
                             String ssid, String bssid, String photoIds, String configId, List<StatusAttachment> attachments, String token, long time) {
            if (resultCode == -2
                    || resultCode == 1004
                    || resultCode == 1005
                    || resultCode == 1006
                    || resultCode == 1111
                    || resultCode == 2222
            ) {
                // pass
            } else {
                if (resultCode != 3333 && TextUtils.isEmpty(AttendSignModel.this.token)) {
                    ClockTokenHelper.requestClockToken(new ClockTokenHelper.TokenCallback() {
                        @Override
                        public void onTokenSuccess(DAttendClockTokenBean attendClockTokenBean) {
                            if (attendClockTokenBean != null && !TextUtils.isEmpty(attendClockTokenBean.getToken())) {
                                saveOfflineRecord(recordId, AttendSignModel.this.latitude, AttendSignModel.this.longitude, AttendSignModel.this.feature,
                                        AttendSignModel.this.ssid, AttendSignModel.this.bssid, AttendSignModel.this.photoIds, AttendSignModel.this.configId, AttendSignModel.this.positionId, attendClockTokenBean.getToken(), attendClockTokenBean.getTime());
                                notifyResult(resultCode, recordId, AttendSignModel.this.latitude, AttendSignModel.this.longitude, AttendSignModel.this.feature,
                                        AttendSignModel.this.ssid, AttendSignModel.this.bssid, AttendSignModel.this.photoIds, AttendSignModel.this.configId, AttendSignModel.this.attachments, attendClockTokenBean.getToken(), attendClockTokenBean.getTime());
                            } else {
                                notifyResult(resultCode, recordId, 0, 0, "", "", "", "", "", null, "", 0);
                            }
                        }

                        @Override
                        public void onTokenError(NetworkException e) {
                            notifyResult(resultCode, recordId, 0, 0, "", "", "", "", "", null, "", 0);
                        }
                    });
                    return;
                } else {
                    notifyResult(3333, recordId, 0, 0, "", "", "", "", "", null, "", 0);
                    return;
                }
            }
            notifyResult(resultCode, recordId, 0, 0, "", "", "", "", "", null, "", 0);
        }

        // Forwarded only when an external callback is set.
        @Override
        public void onLoginExpired() {
            if (callback != null) {
                callback.onLoginExpired();
            }
        }
    };

    /**
     * Runs on the calling thread. photoIds is split on commas into local paths, and any path whose
     * file is gone is replaced by the placeholder image. For example, "/a.jpg,/b.jpg" with b
     * missing uploads "/a.jpg" and the placeholder. If no file ids come back, no sign is sent and
     * false is returned.
     */
    private boolean signOfflineWithPhotos(double latitude, double longitude, String ssid, String bssid, String photoIds, String feature, String token, String configId, String signFeature, String positionId) {
        String host = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "attendance");
        SendShareLocalFileRequest request = new SendShareLocalFileRequest(null, host);
        String[] paths = photoIds.split(",");
        ArrayList<String> localPaths = new ArrayList<>(Arrays.asList(paths));
        ArrayList<String> uploadPaths = new ArrayList<>();
        if (!ResourceUtils.isEmpty(localPaths)) {
            for (String path : localPaths) {
                // a photo that no longer exists locally is replaced by the default image
                if (!new File(path).exists()) {
                    path = CheckinDataUtils.getPlaceholderImagePath();
                }
                uploadPaths.add(path);
            }
        }
        request.setFilePaths(uploadPaths);
        request.setBizType("attendance");
        boolean signed = false;
        try {
            // Any exception, including a failed cast of the upload result, is caught below and
            // yields false.
            List<KdFileInfo> fileInfoList = NetworkManager.getInstance().executeSync(request).getResult();
            StringBuilder photoIdsBuilder = new StringBuilder();
            if (CheckinHelper.hasFileId(fileInfoList)) {
                for (KdFileInfo info : fileInfoList) {
                    photoIdsBuilder.append(info.getFileId());
                    photoIdsBuilder.append(",");
                }
                // Drops the trailing comma so the ids are sent as "id1,id2".
                photoIdsBuilder.deleteCharAt(photoIdsBuilder.length() - 1);
            }
            String uploadIds = photoIdsBuilder.toString();
            if (!TextUtils.isEmpty(uploadIds)) {
                signed = signOfflineRequest(latitude, longitude, ssid, bssid, uploadIds, feature, token, configId, signFeature, positionId);
            }
        } catch (Exception e) {
            Logger.print("checkin", "内勤签到 内勤离线签到 失败");
        }
        return signed;
    }

    /**
     * Sign request without a record id and without a face token. By position in setParams, feature
     * goes in the content slot, token in the picUrls slot and signFeature in the feature slot,
     * unlike requestSign.
     */
    private boolean signOfflineRequest(double latitude, double longitude, String ssid, String bssid, String photoIds, String feature, String token, String configId, String signFeature, String positionId) {
        Logger.print("yzj_attend", SignParamBuilder.buildSignParams(SignType.sign_in, 0, new YZJLocation(latitude, longitude), null, bssid, ssid, configId, signFeature, null, photoIds, null, -1, -1, feature, token, positionId));

        DAttendSignInRequest request = new DAttendSignInRequest(null);
        // 使用同步请求
        request.setParams(null, latitude, longitude, ssid, bssid, photoIds, feature, token, configId, signFeature, positionId);

        try {
            Response response = NetworkManager.getInstance().executeSync(request);

            // The synchronous result is cast to JSONObject. A null bean, a false success flag or
            // any exception gives false.
            DAttendNetWrapBean netBean = GsonHolder.getDefaultGson().fromJson(((JSONObject) response.getResult()).toString(), DAttendNetWrapBean.class);

            if (netBean != null && netBean.isSuccess()) {
                Logger.print("checkin", "内签到 内勤离线签到 成功");
                return true;
            } else {
                Logger.print("checkin", "内勤签到 内勤离线签到 失败");
                return false;
            }
        } catch (Exception e) {
            Logger.print("checkin", "内勤签到 内勤离线签到 异常");
            return false;
        }
    }

    /**
     * Fills empty Wi-Fi values from the current connection, stores the record with clockInType 1,
     * then posts a ClearFlagEvent after the insert.
     */
    private void saveOfflineRecord(final String recordId, double latitude, double longitude, String feature,
                                   String ssid, String bssid, String photoIds, String configId, String positionId, String token, long time) {
        WifiInfo info = CheckinDataUtils.getCurrentWifiInfo();
        if (TextUtils.isEmpty(ssid)) {
            ssid = CheckinDataUtils.getSsidName(info);
        }

        if (TextUtils.isEmpty(bssid)) {
            bssid = CheckinDataUtils.formatBssid(info);
        }

        DASignOfflineData data = new DASignOfflineData();
        data.lat = latitude;
        data.lng = longitude;
        data.ssid = ssid;
        data.bssid = bssid;
        data.feature = feature;
        data.photoIds = photoIds;
        data.configId = configId;
        data.xtoken = token;
        data.time = time;
        data.recordId = recordId;
        data.clockInType = 1;
        data.positionId = positionId;
        getPersistenceModel().insertSignOffline(data);

        org.greenrobot.eventbus.EventBus.getDefault().post(new ClearFlagEvent(101));
    }

    /**
     * Returns the original path of the first attachment whose thumbnail contains thumbName and
     * whose original lies under cacheFolder. It returns null when nothing matches, when the list
     * is empty, or when cacheFolder is empty, so only photos taken into the check-in cache are
     * found.
     */
    private String findOriginalUrl(String thumbName, List<StatusAttachment> attachments, String cacheFolder) {
        String originalUrl = null;
        if (ResourceUtils.isEmpty(attachments)) {
            return null;
        }

        for (StatusAttachment attachment : attachments) {
            String path = attachment.getOriginalUrl();
            String thumb = attachment.getThumbUrl();
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(thumb)) {
                continue;
            }
            if (thumb.contains(thumbName) && !TextUtils.isEmpty(cacheFolder) && path.startsWith(cacheFolder)) {
                originalUrl = path;
                break;
            }
        }
        return originalUrl;
    }

    /**
     * onResult reports failures, with empty values when nothing was stored offline; onSignSuccess
     * reports a bonus-loaded result; onLoginExpired reports code -2.
     */
    public interface SignCallback {
        void onResult(int resultCode, String recordId, double latitude, double longitude, String feature,
                      String ssid, String bssid, String photoIds, String configId, List<StatusAttachment> attachments, String token, long time);

        void onLoginExpired();

        void onSignSuccess(DAttendNetWrapBean signResult);
    }

    /**
     * Each upload gets a new instance holding that upload's attachments. It records the tag of the
     * delivered response so isCanceled can match it against uploadTag.
     */
    public final class PhotoUploadCallback extends Response.ResponseCallback {
        private List<StatusAttachment> attachments;
        private Object requestTag;

        /**
         * The tag of the request whose response is being delivered.
         */
        Object getRequestTag() {
            return requestTag;
        }

        @Override
        public void onSuccess(Object tag, Object result) {
            // The tag is stored before delegating to the base class, and getRequestTag returns it
            // from then on.
            requestTag = tag;
            super.onSuccess(tag, result);
        }

        @Override
        public void onError(Object tag, NetworkException error) {
            requestTag = tag;
            super.onError(tag, error);
        }

        @Override
        protected void onError(NetworkException exception) {
            Logger.print("checkin", "内勤签到 内勤拍照 上传照片 失败");
            // An upload failure is reported as code 0 with the stored sign values, which can lead
            // to a clock-token request and an offline record.
            listener.onResult(0, ResourceUtils.getUUID(), latitude, longitude, feature, ssid, bssid, photoIds, configId, AttendSignModel.this.attachments, "", 0L);
        }

        @Override
        protected void onSuccess(Object obj) {
            handleUploadSuccess((List<KdFileInfo>) obj);
        }

        /**
         * Returns false when the tag or the context is missing. It returns true when the screen is
         * finishing or when the tag differs, ignoring case, from the latest uploadTag, so only the
         * newest upload continues.
         */
        @Override
        protected boolean isCanceled() {
            Object tag = getRequestTag();
            if (tag == null || AttendSignModel.this.getContext() == null) {
                Logger.print("checkin", "内勤签到 内勤拍照 上传照片 页面被关闭");
                return false;
            }

            boolean valid = ActivityUtils.isContextFinishing(AttendSignModel.this.getContext()) || !((String) getRequestTag()).equalsIgnoreCase(uploadTag);
            if (!valid) {
                Logger.print("checkin", "内勤签到 内勤拍照 上传照片 页面被关闭");
            }
            return valid;
        }

        /**
         * The attachments of this upload, used to find the original files of uploaded thumbnails;
         * they can differ from the model's list.
         */
        void setAttachments(List<StatusAttachment> attachments) {
            this.attachments = attachments;
        }

        /**
         * Without file ids, the upload is treated as a failure with code 0. Otherwise the ids are
         * joined, originals from the check-in cache that match an uploaded file name are saved to
         * the album and indexed, and the sign is sent.
         */
        protected void handleUploadSuccess(List<KdFileInfo> fileInfoList) {
            Logger.print("checkin", "内勤签到 内勤拍照 上传照片 成功");
            if (!CheckinHelper.hasFileId(fileInfoList)) {
                listener.onResult(0, ResourceUtils.getUUID(), latitude, longitude, feature, ssid, bssid, photoIds, configId, AttendSignModel.this.attachments, "", 0L);
            } else {
                StringBuilder photoIdsBuilder = new StringBuilder();

                String cacheFolder = PathUtils.getCheckinImageDir();
                for (KdFileInfo info : fileInfoList) {
                    photoIdsBuilder.append(info.getFileId());
                    photoIdsBuilder.append(",");

                    String fileName = info.getFileName();
                    if (TextUtils.isEmpty(fileName)) {
                        continue;
                    }

                    String originalPath = findOriginalUrl(fileName, attachments, cacheFolder);
                    if (!TextUtils.isEmpty(originalPath)) {
                        CheckinHelper.saveImageToAlbum(originalPath);
                        FileUtils2.refreshMediaIndex(originalPath);
                    }
                }
                // Removes the comma left by the last iteration.
                photoIdsBuilder.deleteCharAt(photoIdsBuilder.length() - 1);

                String uploadIds = photoIdsBuilder.toString();
                if (!TextUtils.isEmpty(uploadIds)) {
                    photoIds = uploadIds;
                }
                // The joined ids are sent even when empty, while the photoIds field changes only
                // for a non-empty result; the face token is null.
                signWithCurrentWifi(recordId, latitude, longitude, uploadIds, feature, configId, positionId, null, location);
            }
        }
    }
}
