/*
 * Performs at most one automatic attendance punch. startAutoReport runs continuous location until
 * it has seen two valid fixes or ten seconds of server time have passed. reportLocation then sends
 * the fix with longitude, latitude and the current Wi-Fi BSSID. When the fix is missing or fails
 * isLocationValid, reportByWifi sends 0,0 plus the BSSID instead. Both senders record the report
 * time in UserPrefs and handle success the same way: a server errorCode of 10004 or 10006 posts a
 * SignDataEvent and a local ACTION_DAILY_ATTEND_COMPLETED broadcast tagged START or END.
 */
package com.galvonex.checkin.intelligent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.event.SignDataEvent;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.checkin.request.DAttendLocationReportRequest;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.SignParamBuilder;
import com.galvonex.checkin.utils.SignType;
import com.galvonex.location.LocationLog;
import com.galvonex.location.convert.LocationHelper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.ContinuousLocationListener;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.SoundPlayer;

import org.json.JSONObject;

class SmartAttendReporter {

    /**
     * 上报位置，位置为空或无效时改为wifi上报
     *
     * @param yzjLocation 上报的location
     */
    private static void reportLocation(final YZJLocation yzjLocation, final Activity activity, final boolean isForeground, boolean isInvalide) {
        // A null fix, or one the caller flagged invalid, is never sent with coordinates, and the
        // early return keeps both paths from enqueuing a request for the same call.
        if (yzjLocation == null || isInvalide) {
            //没有上报的位置，降级到wifi提交
            Logger.log("yzj_attend", "智能打卡:::发起wifi上报，由于:" + (yzjLocation == null ? "位置为空" : "位置过期:" + yzjLocation.toString()));
            reportByWifi(activity, isForeground);
            return;
        }
        // The timestamp is written before the request is queued, so it marks the attempt, not a
        // confirmed success.
        UserPrefs.setReportLocationTime(System.currentTimeMillis());//最后上报时间，location或者wifi
        Logger.log("yzj_attend", "智能打卡:::成功发起Location上报,前台:" + isForeground);
        // Only logged; the request itself is filled by setParams below, not from this string.
        Logger.log("yzj_attend", SignParamBuilder.buildSignParams(SignType.sign_intelligent, yzjLocation));

        // The application context serves the toast and the Wi-Fi service, while the activity is
        // still needed for vibration and for the LocalBroadcastManager instance.
        final Context context = MelvenixApplication.getContext();
        final DAttendLocationReportRequest req = new DAttendLocationReportRequest(
                new Response.ResponseCallback<JSONObject>() {
                    @Override
                    protected void onFail(NetworkException e) {

                    }

                    @Override
                    protected void onSuccess(JSONObject obj) {
                        handleResult(obj);
                    }

                    // Runs only for a response whose success flag is true; errorCode then selects
                    // the punch kind, and any other code does nothing.
                    protected void handleResult(JSONObject data) {
                        if (data == null || !data.optBoolean("success")) {
                            return;
                        }

                        int errorCode = data.optInt("errorCode");
                        // A start punch gets toast, sound through resetAttendCache and vibration
                        // before the event and the START broadcast; the 10006 end punch skips that
                        // feedback.
                        if (errorCode == 10004) {// 上班卡
                            ToastUtils2.show(context, ResourceUtils.getString2(R.string.checkin_intelligent_success));
                            resetAttendCache();
                            vibrateDevice(activity);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new SignDataEvent(null, 100));
                            Intent intent = new Intent("com.melvenix.client.action.ACTION_DAILY_ATTEND_COMPLETED");
                            intent.putExtra("extra_attend_work_type", "START");
                            intent.putExtra("extra_attend_is_intelligent", true);
                            // The broadcast stays inside the app process, so only receivers
                            // registered with LocalBroadcastManager get it.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        } else if (errorCode == 10006) {// 下班卡
                            org.greenrobot.eventbus.EventBus.getDefault().post(new SignDataEvent(null, 100));
                            Intent intent = new Intent("com.melvenix.client.action.ACTION_DAILY_ATTEND_COMPLETED");
                            intent.putExtra("extra_attend_work_type", "END");
                            intent.putExtra("extra_attend_is_intelligent", true);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    }
                });

        // The BSSID is attached only when Wi-Fi is switched on; with Wi-Fi off or no WifiManager
        // the same request goes out with an empty string, so a location report is sent either way.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            String macId = CheckinDataUtils.getCurrentBssid();
            // The third argument is the isForeground flag, which startAutoReport fills with its
            // isAutoSign value.
            req.setParams(yzjLocation.getLongitude(), yzjLocation.getLatitude(), isForeground,  macId);
            NetworkManager.getInstance().enqueue(req);
        }
        else {
            req.setParams(yzjLocation.getLongitude(), yzjLocation.getLatitude(), isForeground, "");
            NetworkManager.getInstance().enqueue(req);
        }
    }

    /**
     * A fix counts as valid when its time and the server time are both positive and at most 180000
     * ms apart in either direction, and its accuracy is 200 or less. Example: fix time 1000000 and
     * server time 1150000 give a gap of 150000, so accuracy 65 passes. locType 2 also needs a
     * non-empty feature name; other types skip that check.
     */
    private static boolean isLocationValid(YZJLocation loc, int locType,long serverTime) {
        if (loc == null) {
            return false;
        }

        long startTime = loc.getTime();
        long endTime = serverTime;
        float accuracy = loc.getAccuracy();

        boolean isLocAddressEmpty = false;

        if (locType == 2) {
            if (TextUtils.isEmpty(loc.getFeatureName())) {
                isLocAddressEmpty = true;
            }
        }

        // Math.abs accepts a fix stamped slightly ahead of server time as well as one behind it.
        return Math.abs(endTime -startTime ) <= 3 * 60 * 1000
    && startTime > 0
    && endTime > 0
    && accuracy <= 200
    && !isLocAddressEmpty;

    }

    /**
     * Only plays the SoundPlayer sound; it is called for start punches together with the toast and
     * vibration.
     */
    private static void resetAttendCache() {
        SoundPlayer.getInstance().play();
    }

    private static void vibrateDevice(Activity activity) {
        // The response arrives asynchronously, so the activity may be finishing by then; in that
        // case no vibration is attempted.
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A fixed 200 ms pulse.
            vibrator.vibrate(200);
        }
    }

    /**
     * 开始连续定位，取到结果后上报一次Location信息
     *
     * @param isAutoSign 是否自动打卡
     */
    static void startAutoReport(final Activity act, final boolean isAutoSign) {
        // Nothing starts without location availability or an activity, and no Wi-Fi fallback is
        // tried in those cases.
        if (!LocationHelper.isLocationAvailable()) {
            return;
        }

        if (act == null) {
            return;
        }

        // One-element arrays hold the listener's mutable state, because an anonymous class can
        // only capture effectively final locals: start time, count of valid fixes seen, and
        // whether a report was already sent.
        final long[] locFetchTime = new long[]{0};
        final long[] locationSucCount = new long[]{0};
        final Boolean[] hasReport = new Boolean[]{false};
        // The start and each callback both read NetworkConfig server time, so the 10-second window
        // is measured on one clock.
        locFetchTime[0] = NetworkConfig.getInstance().getServerTime();

        LocationConfig continuousConfig = LocationConfig.getDefaultContinuous();
        continuousConfig.setCheckGlobalLocPerm(true);
        // Registered under the tag SmartAttendReport, the same key used to stop this listener once
        // a report is sent.
        LocationLog.getInstance().requestContinuousLocation("SmartAttendReport", continuousConfig, new ContinuousLocationListener() {

            @Override
            public void onReceivedContinuousLocation(final int locType, LocationConfig config, YZJLocation yzjLocation) {
                long endTime = NetworkConfig.getInstance().getServerTime();
                boolean isValidLoc = isLocationValid(yzjLocation, locType, endTime);
                // 收到2次有效结果或开始定位超过10秒后上报
                if (!hasReport[0]
                        && (locationSucCount[0] >= 2
                            || endTime - locFetchTime[0] > 10 * 1000)) {
                    // The count is updated after this check, so it reflects earlier callbacks
                    // only. With valid fixes at 0 s and 2 s, the third callback (count 2) triggers
                    // the report, and the fix sent is that third one, falling back to Wi-Fi if it
                    // is invalid. Without two valid fixes, the first callback after 10000 ms
                    // reports instead.
                    reportLocation(yzjLocation, act, isAutoSign, !isValidLoc);
                    // The flag stops any callback delivered after this one from sending a second
                    // report.
                    hasReport[0] = true;
                    LocationLog.getInstance().stopContinuousListener("SmartAttendReport");
                    // releaseAll is skipped only for an automatic sign from
                    // DailyAttendHomePageActivity; in that case just this listener is stopped.
                    if (!(act instanceof DailyAttendHomePageActivity) || !isAutoSign) {
                        LocationLog.getInstance().releaseAll();
                    }
                }

                // Only valid fixes count toward the two needed for an early report.
                if (isValidLoc) {
                    locationSucCount[0] = locationSucCount[0] + 1;
                }
            }

            @Override
            public void onError(int locType, LocationConfig config, int errorCode, String errorMsg) {
                long endTime = NetworkConfig.getInstance().getServerTime();
                // Errors before 10 seconds are ignored and the listener keeps waiting. A later
                // error with no report yet falls back to Wi-Fi and cleans up the same way as the
                // location branch.
                if (!hasReport[0]
                        && endTime - locFetchTime[0] > 10 * 1000) {
                    reportByWifi(act,isAutoSign);
                    hasReport[0] = true;
                    LocationLog.getInstance().stopContinuousListener("SmartAttendReport");
                    if (!(act instanceof DailyAttendHomePageActivity) || !isAutoSign) {
                        LocationLog.getInstance().releaseAll();
                    }
                }
            }
        });

    }

    /**
     * Sends a punch with longitude and latitude 0 and the current BSSID; success handling matches
     * reportLocation, except that one shared sendBroadcast follows the branches.
     */
    private static void reportByWifi( final Activity act, final boolean isForeground) {
        // Recorded before the Wi-Fi check, so the time is updated even when Wi-Fi is off and no
        // request is made.
        UserPrefs.setReportLocationTime(System.currentTimeMillis());//最后上报时间，location或者wifi

        final Context context = MelvenixApplication.getContext();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            String macId = CheckinDataUtils.getCurrentBssid();
            // Logged with a null location because this path has no fix.
            Logger.log("yzj_attend", SignParamBuilder.buildSignParams(SignType.sign_intelligent, null));
            DAttendLocationReportRequest req = new DAttendLocationReportRequest(
                    new Response.ResponseCallback<JSONObject>() {
                        @Override
                        protected void onFail(NetworkException e) {

                        }

                        @Override
                        protected void onSuccess(JSONObject obj) {
                            handleResult(obj);
                        }
                        protected void handleResult(JSONObject data) {
                            if (data == null || !data.optBoolean("success")) {
                                return;
                            }

                            // intent is assigned only in the two known branches; any other
                            // errorCode returns before the shared sendBroadcast.
                            Intent intent;
                            int errorCode = data.optInt("errorCode");
                            if (errorCode == 10004) {// 上班卡
                                ToastUtils2
                                        .show(context, ResourceUtils
                                                .getString2(R.string.checkin_intelligent_success));
                                resetAttendCache();
                                vibrateDevice(act);
                                org.greenrobot.eventbus.EventBus
                                        .getDefault()
                                        .post(new SignDataEvent(null, 100));
                                intent = new Intent("com.melvenix.client.action.ACTION_DAILY_ATTEND_COMPLETED");
                                intent.putExtra("extra_attend_is_intelligent", true);
                                intent.putExtra("extra_attend_work_type", "START");
                            } else if (errorCode == 10006) {// 下班卡
                                org.greenrobot.eventbus.EventBus
                                        .getDefault()
                                        .post(new SignDataEvent(null, 100));
                                intent = new Intent("com.melvenix.client.action.ACTION_DAILY_ATTEND_COMPLETED");
                                intent.putExtra("extra_attend_work_type", "END");
                                intent.putExtra("extra_attend_is_intelligent", true);
                            } else {
                                return;
                            }
                            LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                        }

                    });

            req.setParams(0, 0,isForeground, macId);
            NetworkManager.getInstance().enqueue(req);
        }
        else {
            // With Wi-Fi off there is nothing to send, so the attempt ends with only this log
            // line.
            Logger.log("yzj_attend", "智能打卡:::发起wifi上报，由于wifi关闭上报失败.");
        }
    }

}
