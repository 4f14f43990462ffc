/*
 * Static helpers for the daily attendance home screen: they build local sign records, open related
 * screens and process what those screens return. Many methods turn a result Intent or bean into a
 * DASignFinalData and pass it to DailyAttendController.addSignData with a record id to remove and
 * the caller's request type, so the controller holds the resulting records. Screens are opened
 * with startActivityForResult using fixed request codes (60 for sign-out, 30 for location
 * selection), and the calling activity must match these codes in its result handling. Other
 * helpers throttle location reports through a timestamp in AppPrefs, queue record deletion on
 * NetworkManager, format interval text, turn a location into JSON and copy an image into the
 * camera album folder.
 */
package com.galvonex.checkin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.domain.Visit;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AlbumUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.activity.CheckinSelectLocationActivity;
import com.galvonex.checkin.activity.DAttendPhotoWaterMarkActivity;
import com.galvonex.checkin.data.DAFaceEnrollWrapper;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.DAttAidPosition;
import com.galvonex.checkin.data.DAttendNetWrapBean;
import com.galvonex.checkin.data.DCompanyLocation;
import com.galvonex.checkin.data.DGpsAttendSetsBean;
import com.galvonex.checkin.data.DWifiAttendSetsBean;
import com.galvonex.checkin.data.PictureSignBean;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.homepage.DailyAttendController;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.checkin.homepage.control.CheckinResultHandler;
import com.galvonex.checkin.homepage.control.CheckinStateView.LocationInfo;
import com.galvonex.checkin.homepage.control.CheckinStateView.StateItem;
import com.galvonex.checkin.homepage.control.CheckinStateView.TaggedStateItem;
import com.galvonex.checkin.homepage.model.DailyAttendConfig;
import com.galvonex.checkin.homepage.model.DailyAttendSignData;
import com.galvonex.checkin.homepage.model.DailyAttendSignInfo;
import com.galvonex.checkin.mobilesign.CheckinSignOutActivity;
import com.galvonex.checkin.request.DAttendDeleteRecordRequest;
import com.galvonex.checkin.widget.DAttendAlertWindow;
import com.galvonex.checkin.widget.DAttendAlertWindow.AlertCallback;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.location.LocationLog;
import com.galvonex.location.convert.LocationHelper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.builder.PreviewBuilder;
import com.galvonex.mediapicker.manage.state.MediaManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 打卡工具类
 *
 */

public class CheckinHelper {
    private static final String TAG = "g";

    /**
     * Used by deleteRecord, which only ever sets the boolean and passes null for both object and
     * message.
     */
    public interface ResultCallback2 {
        void onResult(boolean result, Object object, String message);
    }

    /**
     * 显示提示
     */
    static public void showKnowDialog(Activity mContext, String content) {
        // The button listener is empty, so tapping the button adds no action beyond whatever
        // DialogUtils does on its own.
        DialogUtils.showConfirmDialog(mContext,
                ResourceUtils.getString(R.string.kind_tip),
                content,
                ResourceUtils.getString(R.string.checkin_dialog_btn_i_know), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {

                    }
                });
    }

    /**
     * 生成签到对象
     */
    public static DASignFinalData buildSignFinalData(String recordId, int type, String feature,
                                                     String photoIds, List<StatusAttachment> attachments, String token, long time) {
        // Every record built here is marked as signed offline and not uploading. A type of zero or
        // less falls back to 1 (type 0 gives 1, type 3 stays 3). Photo data is chosen by
        // precedence: photoIds win over attachments, and attachments are copied only when photoIds
        // is empty and the list is non-empty.
        DASignFinalData finalData = new DASignFinalData();
        // The time is kept twice: formatted with TIME_ONLY_FORMAT for display and as raw
        // milliseconds in lTime.
        String formatTime = DateUtil.formatDateWith(new Date(time), DateUtil.TIME_ONLY_FORMAT);
        finalData.setToken(token);
        finalData.setTime(formatTime);
        finalData.setlTime(time);
        finalData.setFeature(feature);
        finalData.setSignOffline(true);
        finalData.setRecordId(recordId);
        finalData.setUploading(false);

        // All three branches set the same type. They differ only in which photo data, if any, gets
        // stored.
        if (TextUtils.isEmpty(photoIds) && (attachments == null || attachments.size() <= 0)) {
            finalData.setType(type > 0 ? type : 1);
        } else if (!TextUtils.isEmpty(photoIds)) {
            finalData.setType(type > 0 ? type : 1);
            finalData.setPhotoIds(photoIds);
        } else {
            finalData.setType(type > 0 ? type : 1);
            List<DASignFinalData.PhotoAttachment> resultByPhoto = new ArrayList<>();
            // Each attachment becomes a new PhotoAttachment that carries only the original and
            // thumbnail URLs.
            for (StatusAttachment attachment : attachments) {
                DASignFinalData.PhotoAttachment photoAttachment = new DASignFinalData.PhotoAttachment();
                photoAttachment.setOriginalUrl(attachment.getOriginalUrl());
                photoAttachment.setThumbUrl(attachment.getThumbUrl());
                resultByPhoto.add(photoAttachment);
            }
            finalData.setPhotoAttachments(resultByPhoto);
        }

        return finalData;
    }


    /**
     * Returns a non-null value only when the current sign view is a TaggedStateItem with location
     * info, configId is non-empty, config reports it as an attend area, and the record's address
     * equals configId. Every other case returns null.
     */
    public static String getPendingRecordId(DailyAttendController mController, String configId, DailyAttendConfig config) {
        StateItem present = mController.getSignView();
        if (present instanceof TaggedStateItem) {
            TaggedStateItem clockIn = (TaggedStateItem) present;
            if (clockIn.getLocationInfo() != null) {
                LocationInfo record = clockIn.getLocationInfo();
                // The empty check runs first, so config is dereferenced only when configId is
                // non-empty.
                if (!TextUtils.isEmpty(configId) && config.isInAnyAttendArea(configId)) {
                    if (TextUtils.equals(configId, record.address)) {
                        return record.address;
                    }
                }
            }
        }
        return null;
    }

    public static String selectFeature(DailyAttendSignInfo info, DailyAttendConfig config) {
        String configId = info.getPoiId();

        List<DWifiAttendSetsBean> wifiConfig = config.getWifiAttendanceSets();
        List<DGpsAttendSetsBean> gpsConfig = config.getGpsAttendanceSets();
        List<DAttAidPosition> aidConfig = config.getAttAidPositions();
        boolean isClock = config.hasWifiSets();

        // A non-negative index is treated as the position matching one of the GPS sets.
        int index = CheckinDataUtils.findGpsSetIndex(info.getLatitude(), info.getLongitude(), gpsConfig);
        boolean useAidLocation = config.isInAnyAttendArea(configId);
        // Example: index -1, no WiFi sets and not in an attend area makes useFeature false, so the
        // overload returns an empty string.
        boolean useFeature = index >= 0 || isClock || useAidLocation;

        return selectFeature(info, configId, wifiConfig, gpsConfig, aidConfig, isClock, useAidLocation, useFeature);
    }

    /**
     * Sources are tried in a fixed priority: the WiFi name when WiFi sets exist, then the aid
     * position name, then the GPS-derived feature. When useFeature is false the result is always
     * the empty string.
     */
    public static String selectFeature(DailyAttendSignInfo info, String configId, List<DWifiAttendSetsBean> wifiConfig, List<DGpsAttendSetsBean> gpsConfig, List<DAttAidPosition> aidConfig, boolean isClock, boolean useAidLocation, boolean useFeature) {
        if (useFeature) {
            if (isClock) {
                return CheckinDataUtils.getWifiNameForBssid(wifiConfig);
            } else {
                if (useAidLocation) {
                    return CheckinDataUtils.getAidPositionName(configId, aidConfig);
                } else {
                    return CheckinDataUtils.getFeatureByLocation(info.getLatitude(), info.getLongitude(), gpsConfig);
                }
            }
        } else {
            return "";
        }
    }

    /**
     * 上报定位信息
     */
    public static void reportLocation(int result, boolean needCellInfo, YZJLocation location, int errorCode, String errorInfo) {
        long lastReportTime = AppPrefs.getInstance().getLong("prefs_daily_attend_location_recent");
        long now = System.currentTimeMillis();

        // The window is 1 * 60 * 30 * 1000 = 1,800,000 ms, or 30 minutes. A call 20 minutes after
        // the last report is dropped without being queued. The stored timestamp changes only when
        // a report is actually dispatched.
        if (now - lastReportTime >= 1L * 60 * 30 * 1000) {
            LocationLog.dispatchCallback(result, "CheckIn", needCellInfo, location, errorCode, errorInfo);
            AppPrefs.getInstance().putLong("prefs_daily_attend_location_recent", now);
        }
    }

    /**
     * Packs the sign-out arguments into extras for CheckinSignOutActivity. Parameter names differ
     * from their keys: findme goes under the feature key, computedfeature under featuredetail, and
     * location under the extra-picture flag.
     */
    public static void startSignOut(Activity activity, long highpreciselocationtime, String configId, String removeRecordId, double highprecislatitude, double highprecislongitude, String findme, String computedfeature, boolean isCrmVip, boolean useAidLocation, boolean location, int sign_out_max_distance, boolean faceTip, YZJLocation YZJLocation) {
        Intent signOutIntent = new Intent();
        signOutIntent.putExtra("mobile_sign_lastlocationtime", highpreciselocationtime);
        signOutIntent.putExtra("mobile_sign_latitude", highprecislatitude);
        signOutIntent.putExtra("mobile_sign_longitude", highprecislongitude);
        signOutIntent.putExtra("mobile_sign_feature", findme);
        signOutIntent.putExtra("mobile_sign_featuredetail", computedfeature);
        signOutIntent.putExtra("mobile_remove_record_id", removeRecordId);
        signOutIntent.putExtra("mobile_sign_newcheckin_crmvip", isCrmVip);
        signOutIntent.putExtra("mobile_sign_has_company_list", useAidLocation);
        signOutIntent.putExtra("mobile_sign_extra_range", sign_out_max_distance);
        signOutIntent.putExtra("mobile_sign_open_extra_picture", location);
        signOutIntent.putExtra("mobile_sign_newcheckin_configid", configId);
        // The tip extra is added only when faceTip is set, so without it the sign-out screen
        // receives no tip value.
        if (faceTip) {
            signOutIntent.putExtra("mobile_sign_newcheckin_tip", ResourceUtils.getString(R.string.tip_face_go_away_to_sign_out));
        }
        signOutIntent.putExtra("mobile_sign_extra_location", YZJLocation);
        signOutIntent.setClass(activity, CheckinSignOutActivity.class);
        // The outcome comes back to the activity's result handling under request code 60.
        activity.startActivityForResult(signOutIntent, 60);
    }

    public static void showRecordAlert(Activity activity, View anchor, AlertCallback callback) {
        // When ActivityUtils reports the activity as invalid, no alert window is built.
        if (ActivityUtils.isActivityInvalid(activity)) {
            return;
        }
        // The window offers three choices (cancel, update the record, sign a new record), and all
        // three go to the same callback.
        CheckinHelper.showAlertWindow(activity, anchor, ResourceUtils.getString(R.string.tip_composite_record_alert),
                ResourceUtils.getString(R.string.cancel),
                ResourceUtils.getString(R.string.tip_update_record),
                ResourceUtils.getString(R.string.tip_sign_new_record),
                callback);
    }

    public static void gotoSelectLocation(Activity mContext, List<DGpsAttendSetsBean> gpsConfig, YZJLocation mCurrentLocation, boolean needHighLocationTip) {
        AnalyticsUtils.trackSelectLocation();
        // Each GPS set becomes a DCompanyLocation, with its offset used as the radius.
        List<DCompanyLocation> arrNeedSearch = new ArrayList<>();
        if (!ResourceUtils.isEmpty(gpsConfig)) {
            for (DGpsAttendSetsBean bean : gpsConfig) {
                DCompanyLocation location = new DCompanyLocation();
                location.lat = bean.getLat();
                location.lon = bean.getLng();
                location.radius = bean.getOffset();
                arrNeedSearch.add(location);
            }
        }
        Logger.d(TAG, "goto select location page : sign out.");
        Intent intent = new Intent();
        intent.putExtra("sign_location", mCurrentLocation);
        // The company_location extra is added only when at least one GPS set was converted, so the
        // selection screen can find it absent.
        if (arrNeedSearch.size() > 0) {
            // The cast picks the Serializable overload of putExtra. ArrayList implements
            // Serializable.
            intent.putExtra("company_location", (Serializable) arrNeedSearch);
        }
        if (needHighLocationTip) {
            intent.putExtra("sign_tip", ResourceUtils.getString(R.string.tip_face_go_away_to_sign_out));
        }
        intent.putExtra("fromwhere", "fromsign");
        intent.setClass(mContext, CheckinSelectLocationActivity.class);
        // The chosen location returns under request code 30.
        mContext.startActivityForResult(intent, 30);
    }

    /**
     * Parameters map to buttons in order: cancel is first, negative second, positive third. The
     * single callback receives every button.
     */
    private static void showAlertWindow(Context context, View anchor, String tip, String cancel, String negative, String positive, AlertCallback alertCallback) {
        DAttendAlertWindow popupWindow = new DAttendAlertWindow(context, tip);
        popupWindow.setFirstButton(cancel, alertCallback);
        popupWindow.setSecondButton(negative, alertCallback);
        popupWindow.setThirdButton(positive, alertCallback);
        popupWindow.showAt(anchor);
    }

    public static void handleSignResult(DailyAttendHomePageActivity activity, DailyAttendController mController, List<PointBean> mAllSignDataList, DailyAttendConfig mConfig, Intent data, int requestType) {
        // data is dereferenced directly, so callers must pass a non-null Intent.
        DAttendNetWrapBean wrap = (DAttendNetWrapBean) data.getSerializableExtra("mobile_newcheckin_sign_bean");
        if (wrap != null && wrap.getData() != null) {
            // The server result is merged with the existing point list, and its own removeRecordId
            // decides which record the controller replaces.
            DASignFinalData localData = CheckinDataUtils.buildSignFinalDataFromNet(wrap, mAllSignDataList, requestType);
            mController.addSignData(localData, localData.getRemoveRecordId(), requestType);

            // The flag is cleared before the guide is shown, so only the first successful sign
            // shows the face-enroll guide. Later signs show the success toast.
            if (UserPrefs.isShowSignGuide()) {
                UserPrefs.setShowSignGuide(false);
                CheckinResultHandler.showFaceEnrollGuide(activity, mController.getFaceEnrollWrapper());
            } else{
                ToastUtils2.showToast(MelvenixApplication.getContext(),
                        R.string.checkin_success, 0);
            }

            Visit visit = (Visit) data.getSerializableExtra("mobile_sign_visit");
            // The visit page opens only when a visit was returned, the config is a CRM VIP one and
            // the server gave a non-empty record id.
            if (visit != null && mConfig.isCrmVip() && !TextUtils.isEmpty(wrap.getData().getRecordId())) {
                WebLauncher.openUrlTitled(activity,
                        visit.getVisitUrl(wrap.getData().getRecordId()),
                        visit.getTitle());
            }
        }
    }

    public static void handleOfflineSign(DailyAttendController mController, String removeRecordId, Intent data, int requestType) {
        String feature = data.getStringExtra("mobile_sign_feature");
        String computedfeature = data.getStringExtra("mobile_sign_featuredetail");
        String photoIds = data.getStringExtra("mobile_sign_newcheckin_photoids");
        String token = data.getStringExtra("mobile_sign_newcheckin_token");
        // A missing time extra defaults to 0, which is then formatted as the epoch time.
        long checkingtime = data.getLongExtra("mobile_sign_newcheckin_time", 0);
        boolean isOffline = data.getBooleanExtra("mobile_sign_newcheckin_offline", false);
        String recordId = data.getStringExtra("mobile_sign_failrecordid");
        // Without a token nothing is added at all, whatever the other extras hold.
        if (!TextUtils.isEmpty(token)) {
            DASignFinalData finalData = new DASignFinalData();
            finalData.setTime(DateUtil.formatDateWith(new Date(checkingtime), DateUtil.TIME_ONLY_FORMAT));
            finalData.setlTime(checkingtime);
            finalData.setFeature(feature);
            finalData.setToken(token);
            finalData.setSignOffline(isOffline);
            // The failed record id is kept only for offline signs, so online signs keep whatever
            // default record id DASignFinalData has.
            if (isOffline) {
                finalData.setRecordId(recordId);
            }
            finalData.setFeatureDetail(computedfeature);
            // Type 2 marks a sign without photos and type 6 a sign with photoIds.
            if (TextUtils.isEmpty(photoIds)) {
                finalData.setType(2);
            } else {
                finalData.setType(6);
                finalData.setPhotoIds(photoIds);
            }
            mController.addSignData(finalData, removeRecordId, requestType);

        }
    }

    /**
     * Copies bean fields directly, with no default for type (unlike buildSignFinalData).
     */
    public static void submitPictureSign(DailyAttendController mController, String removeRecordId, PictureSignBean pictureSignBean, int requestType) {
        DASignFinalData localData = new DASignFinalData();
        String time = DateUtil.formatDateWith(new Date(pictureSignBean.getTime()), DateUtil.TIME_ONLY_FORMAT);
        localData.setTime(time);
        localData.setlTime(pictureSignBean.getTime());
        localData.setFeature(pictureSignBean.getFeature());
        localData.setType(pictureSignBean.getType());
        localData.setPhotoIds(pictureSignBean.getPhotoIds());
        localData.setSignOffline(pictureSignBean.isSignOffline());
        localData.setRecordId(pictureSignBean.getRecordId());
        // A non-null but empty attachment list still stores an empty list rather than leaving the
        // field unset.
        if (pictureSignBean.getAttachmentList() != null) {
            List<DASignFinalData.PhotoAttachment> photoAttachments = new ArrayList<>();
            for (StatusAttachment att : pictureSignBean.getAttachmentList()) {
                DASignFinalData.PhotoAttachment photoAttachment = new DASignFinalData.PhotoAttachment();
                photoAttachment.setOriginalUrl(att.getOriginalUrl());
                photoAttachment.setThumbUrl(att.getThumbUrl());
                photoAttachments.add(photoAttachment);
            }
            localData.setPhotoAttachments(photoAttachments);
        }
        mController.addSignData(localData, removeRecordId, requestType);
    }

    /**
     * Merges the server's shortcut-sign result (time, feature, type and record ids) with the local
     * picture bean (photoIds, offline flag and point data). When the shortcut result or its data
     * is null, nothing is added.
     */
    public static void submitCompositeSign(DailyAttendController mController, List<PointBean> mAllSignDataList, DailyAttendSignData mCompositeSignData, PictureSignBean pictureSignBean, int requestType) {
        DAttendNetWrapBean mDAttendNetWrapBean = mCompositeSignData.getShortcutSignResult();
        if (mDAttendNetWrapBean != null && mDAttendNetWrapBean.getData() != null) {
            DASignFinalData localData = new DASignFinalData();
            String time = DateUtil.formatDateWith(new Date(mDAttendNetWrapBean.getData().getTime()), DateUtil.TIME_ONLY_FORMAT);
            localData.setTime(time);
            localData.setlTime(mDAttendNetWrapBean.getData().getTime());
            localData.setFeature(mDAttendNetWrapBean.getData().getFeature());
            localData.setFeatureDetail(mDAttendNetWrapBean.getData().getFeatureDetail());
            localData.setType(mDAttendNetWrapBean.getData().getClockInType());
            localData.setPhotoIds(pictureSignBean.getPhotoIds());
            localData.setSignOffline(pictureSignBean.isSignOffline());
            localData.setRecordId(mDAttendNetWrapBean.getData().getRecordId());
            localData.setRemoveRecordId(mDAttendNetWrapBean.getData().getRemoveRecordId());
            String mobile_sign_pointid = pictureSignBean.getPointId();
            String pointType = pictureSignBean.getPointType();
            int pointIndex = pictureSignBean.getPointIndex();
            // The point time comes from the picture bean, while the record's own time comes from
            // the server result.
            long pointTime = pictureSignBean.getTime();
            localData.setPointId(mobile_sign_pointid);
            CheckinDataUtils.applyPointInfo(requestType, localData, mobile_sign_pointid, pointTime, pointIndex, pointType, mAllSignDataList);

            mController.addSignData(localData, localData.getRemoveRecordId(), requestType);
        }
    }

    public static void handlePictureResult(DailyAttendConfig mConfig, DailyAttendController mController, DailyAttendSignData mCompositeSignData, Intent data, int requestType) {
        if (data == null) {
            return;
        }
        PictureSignBean pictureSignBean = (PictureSignBean) data.getSerializableExtra("mobile_sign_take_picture_result_key");
        if (pictureSignBean == null) {
            return;
        }
        String feature;
        // A non-empty remark replaces the feature text.
        if (!TextUtils.isEmpty(pictureSignBean.getRemark())) {
            feature = pictureSignBean.getRemark();
        } else {
            feature = pictureSignBean.getFeature();
        }
        ArrayList<StatusAttachment> attachmentList = pictureSignBean.getAttachmentList();
        int inCompany = pictureSignBean.getInCompany();
        long time = 0;
        // A time of zero or less is replaced by the current clock time.
        if (pictureSignBean.getTime() > 0) {
            time = pictureSignBean.getTime();
        } else {
            time = System.currentTimeMillis();
        }
        int type = 0;
        // A positive bean type is kept. Otherwise inCompany 1 gives type 5 and any other value
        // gives 6, so type 0 with inCompany 0 becomes 6.
        if (pictureSignBean.getType() > 0) {
            type = pictureSignBean.getType();
        } else {
            type = inCompany == 1 ? 5 : 6;
        }
        String photoIds = pictureSignBean.getPhotoIds();
        String configId = !TextUtils.isEmpty(pictureSignBean.getConfigId()) ? pictureSignBean.getConfigId() : mConfig.getConfigId();
        String token = pictureSignBean.getToken();
        // When a photo is required and the sign is online, the bean is converted and added
        // directly. The values prepared above are used only by the offline branch.
        if (CheckinDataUtils.isPhotoRequired() && !pictureSignBean.isSignOffline()) {
            DASignFinalData finalData = PictureSignBean.convertToCheckInFinalData(pictureSignBean);
            mController.addSignData(finalData, finalData.getRemoveRecordId(), requestType);
        } else {
            // An empty bean record id is replaced by a fresh UUID, so each saved offline sign has
            // an id.
            mCompositeSignData.saveOfflineSign(TextUtils.isEmpty(pictureSignBean.getRecordId()) ? ResourceUtils.getUUID() : pictureSignBean.getRecordId(), photoIds, attachmentList, feature, type, time, configId, token);
        }
    }

    /**
     * Runs asynchronously through NetworkManager, and callback may be null. The callback receives
     * true only when the response JSON has success set to true. A missing or false flag, a parsing
     * exception or a network failure all report false.
     */
    public static void deleteRecord(String removeRecordId, ResultCallback2 callback) {
        DAttendDeleteRecordRequest networkRequest = new DAttendDeleteRecordRequest(new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            protected void onFail(NetworkException e) {
                if (callback != null) {
                    callback.onResult(false, null, null);
                }
            }

            protected void handleResponse(JSONObject object) {
                try {
                    // optBoolean yields false when the key is missing, so such a response falls
                    // through to the failure callback.
                    if (object != null && object.optBoolean("success")) {
                        if (callback != null) {
                            callback.onResult(true, null, null);
                        }
                        // Returning here keeps the failure callback below from firing after
                        // success was already reported.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onResult(false, null, null);
                }
            }
        });
        networkRequest.setParams(removeRecordId);
        NetworkManager.getInstance().enqueue(networkRequest);
    }

    public static void addCompositePoint(List<DASignFinalData> data, int i, PointBean bean) {
        // Even indices produce a START point and odd ones an END point. For example, i = 3 gives
        // END.
        boolean isStart = i % 2 == 0;
        DASignFinalData finalData = new DASignFinalData();
        // Type 0 marks the entry as a placeholder. findCompositeData skips type-0 entries, so
        // these placeholders are never returned as composite data.
        finalData.setType(0);
        finalData.setPointIndex(Integer.MAX_VALUE);
        finalData.setlTime(Long.MAX_VALUE);
        finalData.setComposite(true);
        fillPointInfo(isStart, finalData);
        CheckinDataUtils.copyRuleFields(finalData, bean);
        data.add(finalData);
    }

    /**
     * Sets the point type and the matching on-work or off-work label, and turns off updating for
     * the point.
     */
    public static void fillPointInfo(boolean isStart, DASignFinalData localData) {
        localData.setSupportUpdate(false);
        localData.setPointType(isStart ? "START" : "END");
        localData.setName(ResourceUtils.getString(isStart ? R.string.tip_point_on_work : R.string.tip_point_off_work));
    }

    public static boolean isSignOutDisabled() {
        // Reads the remote feature flag and falls back to false when it is absent, so sign-out
        // stays enabled by default.
        return FeatureConfigsManager.getInstance().getBooleanConfig("disableSignOut", false);
    }

    public static void openMediaPicker(Activity mActivity, List<StatusAttachment> photos) {
        // MediaManager is released before the preview is built, so the preview starts from its
        // released state.
        MediaManager.getInstance().onRelease();
        ArrayList<BMediaFile> arrayList = CheckinDataUtils.toPictureFiles(photos);
        // Opens a read-only style preview with both bars hidden, starting at the first photo and
        // capped at 9 files.
        PreviewBuilder.create(mActivity)
                .setHideTopBar(true)
                .setHideBottomBar(true)
                .setMaxCount(9)
                .setAnchorPosition(0)
                .setDisplayFileList(arrayList)
                .setShowType(0)
                .setPageFrom(3)
                .start();
    }

    /**
     * Stricter than isFaceRecognizeOpen: enroll data must also be present.
     */
    public static boolean isFaceEnrollReady(DAFaceEnrollWrapper result) {
        return result != null && result.isOpenFaceRecognize() && result.getEnrollData() != null;
    }

    public static boolean isFaceRecognizeOpen(DAFaceEnrollWrapper result) {
        return result != null && result.isOpenFaceRecognize();
    }

    public static DASignFinalData findCompositeData(List<DASignFinalData> mResultPointSignData) {
        DASignFinalData dASignFinalData = null;
        if (!ResourceUtils.isEmpty(mResultPointSignData)) {
            for (DASignFinalData data : mResultPointSignData) {
                // The loop does not break, so the last matching composite record wins. An empty or
                // null list returns null.
                if (data.isComposite() && data.getType() != 0 && data.getlTime() > 0) {
                    dASignFinalData = data;
                }
            }
        }
        return dASignFinalData;
    }

    public static boolean hasFileId(List<KdFileInfo> kdFileInfoList) {
        if (ResourceUtils.isEmpty(kdFileInfoList)) {
            return false;
        }
        for (KdFileInfo info : kdFileInfoList) {
            // Returns on the first entry with a non-empty file id, so later entries are not
            // checked.
            if (!TextUtils.isEmpty(info.getFileId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both branches round up. Exactly 60,000 ms uses the minute branch and gives 1. 90,000 ms
     * gives ceil(1.5) = 2 minutes, 59,001 ms gives ceil(59.001) = 60 seconds, and 0 gives 0
     * seconds.
     */
    public static String formatSignInterval(long interval) {
        // Converting to float keeps the fractional part, so ceil can round up instead of the
        // division truncating.
        float realInterval = interval * 1f;
        if (interval >= DateUtils.MINUTE_IN_MILLIS) {
            int minute = (int) Math.ceil(realInterval / DateUtils.MINUTE_IN_MILLIS);
            return String.format(ResourceUtils.getString(R.string.daily_attend_tip_sign_interval_minute), String.valueOf(minute));
        } else {
            int second = (int) Math.ceil(realInterval / DateUtils.SECOND_IN_MILLIS);
            return String.format(ResourceUtils.getString(R.string.daily_attend_tip_sign_interval_second), String.valueOf(second));
        }
    }

    public static void openWaterMarkPhoto(Activity mContext, String amrPath, String remark) {
        // The rotation read from the file is passed on so the watermark screen can show the photo
        // upright.
        int photoRotatedAngle = ImageUtils.readPictureDegree(amrPath);
        ImageUrl imageUrl = new StatusAttachment(amrPath);
        imageUrl.setThumbUrl(amrPath);
        imageUrl.setRotateDegree(photoRotatedAngle);
        // Uses request code 100 and passes remark as the watermark text.
        DAttendPhotoWaterMarkActivity.start(mContext, 100, remark, imageUrl, 64);
    }

    public static void openWaterMarkPhotoFromPath(Activity mContext, String amrPath, boolean capture) {
        // Nothing opens unless the path is non-empty and names an image file.
        if (!TextUtils.isEmpty(amrPath) && com.galvonex.mediapicker.query.MediaFileUtils.isImageFile(amrPath)) {
            int photoRotatedAngle = ImageUtils.readPictureDegree(amrPath);
            ImageUrl imageUrl = new StatusAttachment(amrPath);
            imageUrl.setThumbUrl(amrPath);
            imageUrl.setRotateDegree(photoRotatedAngle);
            // Uses request code 300 with an empty remark. The last argument is 61 for a captured
            // photo and 62 otherwise.
            DAttendPhotoWaterMarkActivity.start(mContext, 300, "", imageUrl, capture ? 61 : 62);
        }
    }

    /**
     * Returns null for a location that LocationHelper rejects or when building the JSON throws.
     * The output holds six descriptive fields and no coordinates.
     */
    public static String locationToJson(YZJLocation mCurrentLocation) {
        if (LocationHelper.isValidLocation(mCurrentLocation)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("satelliteNumber", mCurrentLocation.getSatelliteNumber());
                jsonObject.put("altitude", mCurrentLocation.getAltitude());
                jsonObject.put("direction", mCurrentLocation.getDirection());
                jsonObject.put("adCode", mCurrentLocation.getAdCode());
                jsonObject.put("accuracy", mCurrentLocation.getAccuracy());
                jsonObject.put("sourceType", mCurrentLocation.getSourceType());
                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static void saveImageToAlbum(String path) {
        // The source file must exist before storage permission is requested, so a missing file
        // does nothing.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            MediaFileUtils.runWithStoragePermission(ResourceUtils.getTopActivity(), new Runnable() {
                @Override
                public void run() {

                    String filePath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
                    File tempPath = new File(filePath);
                    boolean result = true;
                    if (!tempPath.exists()) {
                        // The mkdirs result is only logged, and the copy is attempted even when
                        // creating the folder failed.
                        result = tempPath.mkdirs();
                        Logger.d("Jesse", "move img to album need create camera dir:" + result);
                    }
                    // The copy gets a new name from buildImageName, so the source file keeps its
                    // name and is left in place.
                    File destFile = new File(tempPath, MediaFileUtils.buildImageName(null));
                    boolean copyResult = FileUtils2.copyFile(new File(path), destFile);

                    // The album is refreshed only after a successful copy, so a failed copy leaves
                    // no stale entry.
                    if (copyResult) {
                        AlbumUtils.refreshAlbum(destFile.getAbsolutePath());
                    }
                }
            });
        }
    }
}
