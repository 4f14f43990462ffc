/*
 * Sends a field sign-out and turns the server reply into callbacks. signOut copies its inputs into
 * fields and then enqueues the request, and the asynchronous handler parses the reply into
 * lastResponse and routes it through innerCallback. On success the reply data is stored locally
 * and forwarded. On failure, unless the error code is in a fixed set, a clock token is fetched; if
 * one arrives, an offline record built from the stored fields is saved before the caller is told.
 * retryOfflineSign resends such records with blocking requests, uploading local photos first.
 * Without setCallback, results are dropped.
 */
package com.galvonex.checkin.homepage.model;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.melvenix.android.config.AppConfig;
import com.galvonex.checkin.event.ClearFlagEvent;
import com.galvonex.checkin.data.DAttendClockTokenBean;
import com.galvonex.checkin.data.DAttendNetWrapBean;
import com.galvonex.checkin.data.database.DASignData;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.request.DAttendSignOutRequest;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.checkin.utils.ClockTokenHelper;
import com.galvonex.checkin.utils.SignParamBuilder;
import com.galvonex.checkin.utils.SignType;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SignOutModel extends BaseSignModel {

    /**
     * Inputs of the last sign-out, written only by storeSignParams and read by the asynchronous
     * error path to build the offline record. The defaults of zero and empty strings stay until
     * the first signOut.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String mRemark = "";
    private String mFeature = "";
    private String mPhotoIds = "";
    private String configId = "";
    private String featureDetail = "";
    private YZJLocation location;

    /**
     * Outside receiver. Every notification checks it for null.
     */
    private SignOutCallback callback;
    /**
     * Parsed reply of the latest online sign-out, or null after a parse failure. cacheSignResult
     * and isResponseSuccess read it, so it must be set before innerCallback runs.
     */
    private DAttendNetWrapBean lastResponse;

    public interface SignOutCallback {
        void onSignResult(DAttendNetWrapBean result);

        void onSignError(int errorCode, String recordId, double latitude, double longitude,
                         String feature, String featureDetail, String remark, String photoIds,
                         String id, String token, long lastGetTokenTime);

        void onNetworkUnavailable();
    }

    // error codes that are reported without fetching a clock token
    private static boolean isSpecialError(int errorCode) {
        // For these codes, both onSignResult and onSignError skip the token request and report the
        // error with zero coordinates and empty strings, so no offline record is saved.
        return errorCode == -2 || errorCode == 1004 || errorCode == 1005 || errorCode == 1006
                || errorCode == 1111 || errorCode == 2222;
    }

    /**
     * Internal stage between the network handler and the outside callback. It decides whether to
     * cache, fetch a token, save offline or forward.
     */
    private SignOutCallback innerCallback = new SignOutCallback() {
        @Override
        public void onSignResult(final DAttendNetWrapBean result) {
            // cacheSignResult reads lastResponse, not result; in sendSignOut both are the same
            // object.
            if (result != null && result.isSuccess()) {
                cacheSignResult();
                if (callback != null) {
                    callback.onSignResult(result);
                }
            } else {
                final int errorCode = errorCodeOf(result);
                // One fresh UUID is used for both the offline record and the error report, which
                // ties the two together.
                final String recordId = ResourceUtils.getUUID();
                if (isSpecialError(errorCode)) {
                    notifyCallback(errorCode, recordId, 0, 0, "", "", "", "", "", "", 0);
                    return;
                }
                ClockTokenHelper.requestClockToken(new ClockTokenHelper.TokenCallback() {
                    @Override
                    public void onTokenError(NetworkException e) {
                        notifyCallback(errorCode, recordId, 0, 0, "", "", "", "", "", "", 0);
                    }

                    @Override
                    public void onTokenSuccess(DAttendClockTokenBean clockTokenBean) {
                        // A token bean with a null or empty token is treated like a token failure.
                        boolean isTokenSuccess = clockTokenBean != null && !TextUtils.isEmpty(clockTokenBean.getToken());
                        if (isTokenSuccess) {
                            // The record is saved before the callback is told, so the recordId
                            // handed out already exists in storage.
                            saveOfflineRecord(recordId, latitude, longitude, mFeature,
                                    featureDetail, mPhotoIds, configId, mRemark,
                                    clockTokenBean.getToken(), clockTokenBean.getTime());

                            notifyCallback(errorCode, recordId, latitude, longitude, mFeature,
                                    featureDetail, mRemark, mPhotoIds, configId,
                                    clockTokenBean.getToken(), clockTokenBean.getTime());
                        } else {
                            notifyCallback(errorCode, recordId, 0, 0, "", "", "", "", "",
                                    "", 0);
                        }
                    }
                });
            }
        }

        @Override
        public void onSignError(final int errorCode, final String recordId, final double latitude, final double longitude,
                                final String feature, final String featureDetail, final String remark, final String photoIds,
                                final String id, final String token, final long lastGetTokenTime) {
            // Of the arguments, only errorCode and recordId are used. The other parameters shadow
            // the fields, which is why the stored values are reached through SignOutModel.this.
            if (isSpecialError(errorCode)) {
                notifyCallback(errorCode, recordId, 0, 0, "", "", "", "", "", "", 0);
                return;
            }
            ClockTokenHelper.requestClockToken(new ClockTokenHelper.TokenCallback() {
                @Override
                public void onTokenError(NetworkException e) {
                    notifyCallback(errorCode, recordId, 0, 0, "", "", "", "", "", "", 0);
                }

                @Override
                public void onTokenSuccess(final DAttendClockTokenBean clockTokenBean) {
                    boolean isTokenSuccess = clockTokenBean != null && !TextUtils.isEmpty(clockTokenBean.getToken());
                    if (isTokenSuccess) {
                        saveOfflineRecord(recordId, SignOutModel.this.latitude, SignOutModel.this.longitude, mFeature,
                                SignOutModel.this.featureDetail, mPhotoIds, configId, mRemark, clockTokenBean.getToken(),
                                clockTokenBean.getTime());

                        notifyCallback(errorCode, recordId, SignOutModel.this.latitude, SignOutModel.this.longitude, mFeature,
                                SignOutModel.this.featureDetail, mRemark, mPhotoIds, configId, clockTokenBean.getToken(), clockTokenBean.getTime());
                    } else {
                        notifyCallback(errorCode, recordId, 0, 0, "", "", "", "", "", "", 0);
                    }
                }
            });
        }

        @Override
        public void onNetworkUnavailable() {
            // Forwarded as is, with no token request and no offline record for this case.
            if (SignOutModel.this.callback != null) {
                SignOutModel.this.callback.onNetworkUnavailable();
            }
        }
    };

    SignOutModel(Context context) {
        super(context);
    }

    /**
     * Must run before sendSignOut, because the error paths read these fields when the reply
     * arrives. A second signOut before the first reply overwrites them, so that reply's offline
     * record uses the newer values.
     */
    private void storeSignParams(double latitude, double longitude,
                                 String feature, String featureDetail, String remark, String photoIds, String config,
                                 YZJLocation location) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.mRemark = remark;
        this.mFeature = feature;
        this.mPhotoIds = photoIds;
        this.configId = config;
        this.featureDetail = featureDetail;
        this.location = location;
    }

    private void saveOfflineRecord(String recordId, double latitude, double longitude,
                                   String feature, String featureDetail, String photoIdsStr, String configId,
                                   String remark, String xToken, long time) {
        DASignOfflineData data = new DASignOfflineData();
        data.lat = latitude;
        data.lng = longitude;
        data.feature = feature;
        data.featureDetail = featureDetail;
        data.photoIds = photoIdsStr;
        data.configId = configId;
        data.remark = remark;
        data.xtoken = xToken;
        data.time = time;
        data.clockInType = 2;
        data.recordId = recordId;

        getPersistenceModel().insertSignOffline(data);

        // Posted after the insert, once for each saved record.
        EventBus.getDefault().post(new ClearFlagEvent(101));
    }

    /**
     * Maps a stored record back to sign-out arguments. Returns true only when the server reports
     * success.
     */
    boolean retryOfflineSign(DASignOfflineData data) {
        return sendOfflineSignOut(data.lat, data.lng, data.photoIds, data.feature,
                data.featureDetail, data.remark, data.configId, data.xtoken, data.token);
    }

    private boolean sendOfflineSignOut(double latitude, double longitude, String photoIds, String feature,
                                       String featureDetail, String remark, String configId, String xToken, String token) {
        Logger.i("checkin", "sendSignOutRescueRequest()");

        StringBuilder buffer = new StringBuilder();
        // Each comma-separated entry that lies under the external storage directory is treated as
        // a local file and uploaded. Other entries are copied through as they are.
        String[] photoUrls = photoIds.split(",");
        for (String filePath : photoUrls) {
            if (filePath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                String host = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(),
                        "attendance");
                SendShareLocalFileRequest request = new SendShareLocalFileRequest(null, host);
                ArrayList<String> strFilePathList = new ArrayList<String>();

                // A missing local file is replaced by the placeholder image, so the upload still
                // has a file to send.
                if (new File(filePath).exists()) {
                    strFilePathList.add(filePath);
                } else {
                    strFilePathList.add(CheckinDataUtils.getPlaceholderImagePath());
                }
                request.setFilePaths(strFilePathList);
                request.setBizType("attendance");
                @SuppressWarnings({"unchecked"})
                Response<List<KdFileInfo>> response = NetworkManager.getInstance().performRequest(request);

                // If the upload gives back no file, the local path itself stays in the list.
                if (response != null && response.getResult() != null && response.getResult().size() > 0) {
                    String photoId = response.getResult().get(0).getFileId();
                    filePath = photoId;
                }
            }
            // Every entry is followed by a comma, so the result ends with one. With L a local path
            // and F the returned file id, "a,L" becomes "a,F,". An empty photoIds splits into one
            // empty entry and yields ",".
            buffer.append(filePath);
            buffer.append(",");
        }

        // The logged parameters use the original photoIds, while the request below carries the
        // rewritten list from buffer.
        String networkLog =
                SignParamBuilder.buildSignParams(SignType.sign_out,
                        0,
                        new YZJLocation(latitude, longitude),
                        null,
                        null,
                        null,
                        configId,
                        feature,
                        featureDetail,
                        photoIds,
                        remark,
                        -1L,
                        -1,
                        xToken,
                        token,
                        null);
        Logger.logToFile("yzj_attend", networkLog);
        DAttendSignOutRequest request = new DAttendSignOutRequest(null);
        request.setParams(null, latitude, longitude, buffer.toString(), feature,
                featureDetail, remark, xToken, token, configId);

        // Any exception, including a null response or result, is caught and counts as failure.
        try {
            @SuppressWarnings({"unchecked"})
            Response<JSONObject> response = NetworkManager.getInstance().performRequest(request);

            // The JSON result is read into a DAttendNetWrapBean, and only its success flag decides
            // the return value.
            DAttendNetWrapBean dto = GsonHolder.getDefaultGson().fromJson(response.getResult().toString(), DAttendNetWrapBean.class);

            if (dto != null && dto.isSuccess()) {
                Logger.logToFile("checkin", "外勤签到 外勤离线签到 成功");
                return true;
            }

            Logger.logToFile("checkin", "外勤签到 外勤离线签到 失败");
        } catch (Exception e) {
            Logger.logToFile("checkin", "外勤签到 外勤离线签到 异常");
        }
        return false;
    }

    void setCallback(SignOutCallback callback) {
        this.callback = callback;
    }

    /**
     * Copies the fields of the reply data into a DASignData row. Nothing is stored when there is
     * no reply or no data.
     */
    private void cacheSignResult() {
        if (lastResponse != null && lastResponse.getData() != null) {
            DASignData data = new DASignData();
            data.photoIds = lastResponse.getData().getPhotoIds();
            data.clockInType = lastResponse.getData().getClockInType();
            data.time = lastResponse.getData().getTime();
            data.feature = lastResponse.getData().getFeature();
            data.featureDetail = lastResponse.getData().getFeatureDetail();
            data.recordId = lastResponse.getData().getRecordId();
            data.pointType = lastResponse.getData().getPointType();
            data.pointId = lastResponse.getData().getPointId();
            data.pointIndex = lastResponse.getData().getPointIndex();

            getPersistenceModel().insertSign(data);
        }
    }

    /**
     * A reply with success true but no data counts as a failure here, so it goes down the error
     * path.
     */
    private boolean isResponseSuccess() {
        if (lastResponse == null || lastResponse.getData() == null) {
            return false;
        }
        return lastResponse.isSuccess();
    }

    private void notifyCallback(int errorCode, String recordId, double latitude, double longitude,
                                String feature, String featureDetail, String remark, String photoIds,
                                String configId, String token, long lastGetTokenTime) {
        if (callback != null) {
            // configId fills the interface's id slot.
            callback.onSignError(errorCode, recordId, latitude, longitude, feature, featureDetail, remark, photoIds, configId, token, lastGetTokenTime);
        }
    }

    private int errorCodeOf(DAttendNetWrapBean resp) {
        // A missing reply maps to 0, which is not in the special set, so a token is still
        // requested.
        return resp == null ? 0 : resp.getErrorCode();
    }

    private void sendSignOut(String address, double latitude, double longitude, String photoIds,
                             String feature, String featureDetail, String remark, String configId, YZJLocation location) {
        // Logged before sending, with null tokens, since this path sends without a clock token.
        String networkLog =
                SignParamBuilder.buildSignParams(SignType.sign_out,
                        0,
                        new YZJLocation(latitude, longitude),
                        address,
                        null,
                        null,
                        configId,
                        feature,
                        featureDetail,
                        photoIds,
                        remark,
                        -1L,
                        -1,
                        null,
                        null,
                        null);
        Logger.logToFile("yzj_attend", networkLog);
        DAttendSignOutRequest req = new DAttendSignOutRequest(new Response.ResponseCallback<JSONObject>() {
            protected void handleResponse(JSONObject json) {
                Logger.i("checkin", "签到 外勤签到成功");
                boolean success;
                try {
                    // lastResponse is replaced before innerCallback runs, because cacheSignResult
                    // and errorCodeOf read it.
                    lastResponse = GsonHolder.getDefaultGson().fromJson(json.toString(), DAttendNetWrapBean.class);
                    success = isResponseSuccess();
                } catch (JsonSyntaxException e) {
                    Logger.i("checkin", "签到 解析外勤失败");
                    // On a parse failure the previous reply is cleared, so the error code does not
                    // come from an earlier sign-out.
                    lastResponse = null;
                    innerCallback.onSignError(errorCodeOf(lastResponse), ResourceUtils.getUUID(), SignOutModel.this.latitude, SignOutModel.this.longitude,
                            SignOutModel.this.mFeature, SignOutModel.this.featureDetail, SignOutModel.this.mRemark, SignOutModel.this.mPhotoIds,
                            SignOutModel.this.configId, "", 0);
                    return;
                }
                if (success) {
                    innerCallback.onSignResult(lastResponse);
                } else {
                    // -2 goes to onNetworkUnavailable instead of onSignError, so no token request
                    // or offline record follows for it.
                    if (errorCodeOf(lastResponse) == -2) {
                        innerCallback.onNetworkUnavailable();
                    } else {
                        innerCallback.onSignError(errorCodeOf(lastResponse), ResourceUtils.getUUID(), SignOutModel.this.latitude, SignOutModel.this.longitude,
                                SignOutModel.this.mFeature, SignOutModel.this.featureDetail, SignOutModel.this.mRemark, SignOutModel.this.mPhotoIds,
                                SignOutModel.this.configId, "", 0);
                    }
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                Logger.i("checkin", "签到 外勤签到失败");
                // Uses the exception's message when present, and otherwise the network_error
                // string.
                String status = null == e || TextUtils.isEmpty(e.getErrorMessage())
                        ? ResourceUtils.getString(R.string.network_error) : e.getErrorMessage();
                // Storing a synthetic reply lets errorCodeOf supply the code the same way it does
                // for a server reply.
                lastResponse = DAttendNetWrapBean.getNetworkErrorResp(status);
                innerCallback.onSignError(errorCodeOf(lastResponse), ResourceUtils.getUUID(), SignOutModel.this.latitude, SignOutModel.this.longitude,
                        SignOutModel.this.mFeature, SignOutModel.this.featureDetail, SignOutModel.this.mRemark, SignOutModel.this.mPhotoIds,
                        SignOutModel.this.configId, "", 0);
            }

            @Override
            protected boolean isCanceled() {
                // The request is treated as canceled once ActivityUtils reports the context's
                // activity finished.
                return ActivityUtils.isActivityFinished(getContext());
            }

            @Override
            protected void onSuccess(JSONObject json) {
                handleResponse(json);
            }
        });

        // Both tokens are sent as empty strings here; only the offline path supplies them.
        req.setParams(address, latitude, longitude, photoIds, feature,
                featureDetail, remark, "", "", configId);
        req.setAssistantLocationInfo(CheckinHelper.locationToJson(location));
        NetworkManager.getInstance().enqueue(req);
    }

    /**
     * Entry point for a live sign-out. The result arrives later through the callback set with
     * setCallback.
     */
    void signOut(String address, double latitude, double longitude, String photoIds,
                 String feature, String featureDetail, String remark, String configId, YZJLocation location) {
        storeSignParams(latitude, longitude, feature, featureDetail, remark, photoIds, configId, location);
        sendSignOut(address, latitude, longitude, photoIds, feature, featureDetail, remark,
                configId, location);
    }

}
