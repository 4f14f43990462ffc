/*
 * Registers the device for push delivery, keeps the push token and chosen vendor in account
 * preferences, and turns incoming push payloads into system notifications. registerPush picks a
 * path from the stored vendor, falling back to GALVONEX when none is saved, and arms a 20-second
 * main-thread retry. registerDeviceToken reports a token to the server and, on success, saves it,
 * sets the shared static registered flag and cancels that retry. unregisterPush undoes the
 * vendor-side registration and then asks the server to drop the saved token. handlePushMessage
 * counts each payload, applies a chain of early-return filters and posts whatever survives through
 * NotifyManager.
 */
package com.melvenix.android.ui.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.android.pushagent.api.PushManager;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.ui.notification.NotifyChannelType;
import com.melvenix.android.util.DeviceModelUtils;
import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.UnregisterParser;
import com.dornemex.eas.eclite.message.RemoveDeviceTokenRequest;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.melvenix.android.util.analytics.EventTracker;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.galvonex.account.AccountRequest;
import com.galvonex.account.DeviceTokenParser;
import com.galvonex.cast.CastManager;
import com.galvonex.checkin.utils.CheckinPushHelper;
import com.galvonex.delegate.DelegateHelper;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;
import com.galvonex.utils.DeviceIdManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

/**
 * 推送消息工具类
 */
public class PushRegistrar {
    public static final String TAG = "a";

    /**
     * Shared by three places: registerPush clears it, the success branch of registerDeviceToken
     * sets it, and timeoutHandler reads it. Being static, it covers the whole process.
     */
    public static boolean registered;
    /**
     * Runs on the main looper, and message what 0 is the retry timer. If the timer fires while
     * registered is still false, registration starts again, and that re-arms another 20-second
     * timer, so retries repeat until a server registration succeeds.
     */
    private static Handler timeoutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!registered) {
                registerPush(MelvenixApplication.getContext());
            }
            return true;
        }
    });
    private static final String PUSH_NUMBER_KEY = "melvenix_push_number";
    public static final String USR_DEVICE_TOKEN_KEY = "use_deviceToken";
    /**
     * Holds the chosen vendor string; an empty value makes getPushVendor fall back to GALVONEX.
     */
    private static final String PUSH_TYPE_KEY = "melvenix_push_type_180921";

    public interface PushCallback {
        void onResult(boolean success);
    }

    /**
     * Skips the PushManager call when StringUtils2.isEmpty reports the token as empty.
     */
    private static void deregisterDeviceToken(Context context, String deviceToken) {
        if (!StringUtils2.isEmpty(deviceToken)) {
            PushManager.deregisterToken(context, deviceToken);
        }
    }


    /**
     * Starts HomeMainFragmentActivity with the message put into the intent extras. NEW_TASK is
     * required because the context passed in may not be an Activity, and CLEAR_TOP removes
     * activities stacked above an existing instance.
     */
    public static void openMessageActivity(Context context, PushMessage pushMessage) {
        Intent intent = new Intent();
        intent.setClass(context, HomeMainFragmentActivity.class);
        PushMessage.helpPutIntentExtra(intent, pushMessage);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends account, device, model and token details to the server. pushEnabled is true only when
     * the effective vendor is GALVONEX, and for VIVO tokens it is also forced false when the
     * common notification channel is switched off. The callback receives response.isSuccess() on
     * both branches, after logging.
     */
    public static void registerDeviceToken(final Context context, final String deviceToken, final String vendor, final PushCallback callback) {
        AccountRequest request = new AccountRequest();
        request.setOpenToken(EmpAccountManager.getInstance().getOpenToken());
        request.setDeviceId(DeviceIdManager.getInstance().getDeviceId());
        request.setAppClientId(AppConfig.appClientId);
        request.setDeviceToken(deviceToken);
        request.setVendor(vendor);
        request.setModel(DeviceModelUtils.getDeviceModel());
        request.setPushEnabled(PushRegistrar.GALVONEX.equals(getPushVendor()));
        if (PushRegistrar.VIVO.equals(vendor) && isChannelBlocked(context)) {
            request.setPushEnabled(false);
        }
        NetClient.send(request, new DeviceTokenParser(),
                new NetCallback<NetResponse>() {
                    @Override
                    public void onResponse(NetResponse response) {
                        String msg = "RegDeviceToken Failed";
                        if (response.isSuccess()) {
                            // On success this token becomes the one later read by getDeviceToken
                            // and unregisterPush, and the pending 20-second retry is removed.
                            saveDeviceToken(deviceToken);
                            registered = true;
                            timeoutHandler.removeMessages(0);
                            msg = "RegDeviceToken Successed";
                        }
                        logResult(msg, response);
                        if (callback != null) {
                            callback.onResult(response.isSuccess());
                        }
                    }
                }
        );
    }

    private static void logResult(String msg, NetResponse response) {
        // Appends the response JSON after "===", or nothing when the response carries no JSON.
        Logger.i(TAG, msg + "===" + (response.getJson() != null ? response.getJson().toString() : ""));
    }

    /**
     * Stores the count of received push payloads as a long; handlePushMessage increments it once
     * per payload.
     */
    public static void setPushNumber(long number) {
        EmpAccountManager.getInstance().putLong(PUSH_NUMBER_KEY, number);
    }

    public static long getPushNumber() {
        return EmpAccountManager.getInstance().getLong(PUSH_NUMBER_KEY);
    }

    public static String getDeviceToken() {
        return EmpAccountManager.getInstance().getString(USR_DEVICE_TOKEN_KEY);
    }

    public static void saveDeviceToken(String deviceToken) {
        EmpAccountManager.getInstance().putString(USR_DEVICE_TOKEN_KEY, deviceToken);
    }

    public static final String XIAOMI = "XiaoMi";
    public static final String HUAWEI = "HuaWei";
    public static final String OPPO = "Oppo";
    public static final String VIVO = "Vivo";
    public static final String GALVONEX = "GalvoNex";

    private static void skipPush() {
    }

    /**
     * Chooses by ROM detection, not by the stored vendor, checking in fixed order: XIAOMI ROM,
     * HUAWEI ROM, VIVO support, OPPO support. Only the first match acts, so a device passing
     * several checks takes the earliest branch.
     */
    private static void registerByVendor() {
        Context context = MelvenixApplication.getContext();
        if (DeviceModelUtils.isXiaomiRom()) {
            unregisterXiaomi(context);
        } else if (DeviceModelUtils.isHuaweiRom()) {
            deregisterDeviceToken(context, getDeviceToken());
        } else if (isVivoSupported(context)) {
            unregisterVivo(context);
        } else if (isOppoPushSupported()) {
            skipPush();
        }
    }

    private static void reRegisterPush() {
        registerByVendor();
    }

    public static String getPushType() {
        return EmpAccountManager.getInstance().getString(PUSH_TYPE_KEY);
    }

    public static void savePushType(String pushType) {
        EmpAccountManager.getInstance().putString(PUSH_TYPE_KEY, pushType);
    }

    /**
     * True only when the stored vendor matches an SDK this device actually supports, so a saved
     * vendor on an unsupported device counts as inactive. The default GALVONEX never makes this
     * true.
     */
    public static boolean isVendorPushActive() {
        String pushType = getPushVendor();
        return (DeviceModelUtils.isHuaweiRom() && HUAWEI.equals(pushType))
                || (DeviceModelUtils.isXiaomiRom() && XIAOMI.equals(pushType))
                || (isOppoPushSupported() && OPPO.equals(pushType))
                || (isVivoSupported(MelvenixApplication.getContext()) && VIVO.equals(pushType));
    }

    /**
     * Gives the effective vendor: the saved push type, or GALVONEX when nothing is saved. For
     * example, a fresh install yields GALVONEX and takes the registerGalvonex path.
     */
    private static String getPushVendor() {
        String type = getPushType();
        return TextUtils.isEmpty(type) ? GALVONEX : type;
    }

    /**
     * Requires both a matching device family (ColorOS, or manufacturer "oneplus" or "realme"
     * ignoring case) and HeytapPushManager reporting support.
     */
    public static boolean isOppoPushSupported() {
        return (DeviceModelUtils.isColorOsDevice() || "oneplus".equalsIgnoreCase(Build.MANUFACTURER) || "realme".equalsIgnoreCase(Build.MANUFACTURER)) && HeytapPushManager.isSupportPush();
    }

    /**
     * Messages with the same groupId map to the same id, so a newer notification for a group
     * replaces the older one.
     */
    public static int getNotificationId(PushMessage pushMessage) {
        return hashToId(pushMessage.groupId);
    }

    /**
     * Clears the flag and restarts the 20-second timer before dispatching, so every call,
     * including one from the timer itself, gets a fresh timeout. A vendor string matching no case
     * dispatches nothing but still leaves the timer armed.
     */
    public static void registerPush(Context context) {
        registered = false;
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, 20000);
        switch (getPushVendor()) {
            case XIAOMI:
                registerXiaomi(context);
                break;
            case HUAWEI:
                requestHuaweiToken(context);
                break;
            case OPPO:
                registerOppo(context);
                break;
            case VIVO:
                registerVivo(context);
                break;
            case GALVONEX:
                registerGalvonex(context);
                break;
        }
    }

    /**
     * First undoes the vendor-side registration for the effective vendor. Then, if a token is
     * stored, it tears down the meeting session and asks the server to remove that token. The
     * saved token is not cleared here, so getDeviceToken still returns it afterwards.
     */
    public static void unregisterPush(Context context) {
        String pushType = getPushVendor();
        if (XIAOMI.equals(pushType)) {
            unregisterXiaomi(context);
        } else if (HUAWEI.equals(pushType)) {
            deregisterDeviceToken(context, getDeviceToken());
        } else if (OPPO.equals(pushType)) {
            skipPush();
        } else if (VIVO.equals(pushType)) {
            unregisterVivo(context);
        } else if (GALVONEX.equals(pushType)) {
            reRegisterPush();
        }
        if (!StringUtils2.isEmpty(getDeviceToken())) {
            //云会议取消注册
            MeetingCreatorFactory.getInstance().destroy();
            RemoveDeviceTokenRequest request = new RemoveDeviceTokenRequest();
            request.setDeviceToken(getDeviceToken());
            NetClient.send(request, new UnregisterParser(),
                    new NetCallback<NetResponse>() {
                        @Override
                        public void onResponse(NetResponse response) {
                            String msg = "RemoveDeviceToken Failed";
                            if (response.isSuccess()) {
                                msg = "RemoveDeviceToken Successed";
                            }
                            logResult(msg, response);
                        }
                    });
        }
    }

    private static void registerXiaomi(Context context) {
        // Registration is skipped outside the main process, so secondary processes of the app
        // never register with MiPushClient.
        if (isMainProcess(context)) {
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }

    private static void unregisterXiaomi(Context context) {
        MiPushClient.unregisterPush(context.getApplicationContext());
    }

    private static void requestHuaweiToken(Context context) {
        PushManager.requestToken(context);
    }

    private static void registerOppo(Context context) {

    }

    private static void registerVivo(Context context) {

    }

    private static void unregisterVivo(Context context) {
    }

    /**
     * Registers the device id itself as the token under GALVONEX. Only after the server accepts it
     * does it also start the single vendor SDK the ROM supports, checked in the order HUAWEI,
     * XIAOMI, VIVO, OPPO.
     */
    private static void registerYzjToken(final Context context) {
        registerDeviceToken(context, DeviceIdManager.getInstance().getDeviceId(), GALVONEX, new PushCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    if (DeviceModelUtils.isHuaweiRom()) {
                        requestHuaweiToken(context);
                    } else if (DeviceModelUtils.isXiaomiRom()) {
                        registerXiaomi(context);
                    } else if (isVivoSupported(context)) {
                        registerVivo(context);
                    } else if (isOppoPushSupported()) {
                        registerOppo(context);
                    }
                }
            }
        });
    }

    private static void registerGalvonex(final Context context) {
        registerYzjToken(context);
    }

    /**
     * Matches this pid together with the package name, which is the default name of the main
     * process. When the system returns no process list it assumes the main process, so
     * registration is not blocked.
     */
    private static boolean isMainProcess(Context context) {
        boolean isMain = false;
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return true;
        }
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isMain = true;
                break;
            }
        }
        return isMain;
    }

    /**
     * Cancels the app's own notifications and, on XIAOMI ROMs or when XIAOMI is the vendor, those
     * posted through MiPushClient as well. Any exception is printed and swallowed.
     */
    public static void clearNotifications(Context appContext) {
        try {
            NotifyManager.getInstance().cancelAll();
            if (DeviceModelUtils.isXiaomiRom() || XIAOMI.equals(getPushVendor())) {
                MiPushClient.clearNotification(appContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remainder by Integer.MAX_VALUE keeps the sign of hashCode, so ids can be negative: a
     * hash of -5 gives -5, and only a hash of exactly 2147483647 becomes 0. A null input throws
     * NullPointerException.
     */
    public static int hashToId(String in) {
        final int MODULUS = Integer.MAX_VALUE;
        return (in.hashCode() % MODULUS);
    }


    public static boolean isVivoSupported(final Context context) {
        return DeviceModelUtils.isVivoDevice() && PushClient.getInstance(context).isSupport();
    }

    /**
     * On API 26 and above, reports whether the COMMON channel's importance is IMPORTANCE_NONE,
     * meaning the user switched it off. Older releases have no channels and report false.
     */
    public static boolean isChannelBlocked(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            String targetChannel;
            targetChannel = NotifyChannelType.COMMON.getValue();
            NotificationChannel notificationChannel = manager.getNotificationChannel(targetChannel);
            int importance = notificationChannel.getImportance();
            return importance == NotificationManager.IMPORTANCE_NONE;
        } else {
            return false;
        }
    }

    /**
     * Each payload is parsed and counted before any filter, so the counter includes messages that
     * are later dropped. It then returns early when receiving is off, when a cast session is
     * connected, when no user id is stored, or when the delegate or check-in helper claims the
     * message. The rest become a notification, and any exception is printed and swallowed.
     */
    public static void handlePushMessage(Context context, String packageId, String message) {
        try {
            Logger.d(TAG, message);
            PushMessage pushMessage = PushMessage.parseMessage(message, packageId);
            PushRegistrar.setPushNumber(PushRegistrar.getPushNumber() + 1);
            EventTracker.sendTestPushEvent();
            // 接受push消息开关
            boolean isPushOpen = UserPrefs.isEnableReceiveMsg();
            if (!isPushOpen) {
                return;
            }
            //云应用投放，拦截消息通知
            if (!CastManager.getInstance().isDisconnected()) {
                return;
            }

            // Stamps the arrival time in the time-only format before the helpers run, so they see
            // it.
            pushMessage.date = DateUtil.formatDateWith(new Date(), DateUtil.TIME_ONLY_FORMAT);
            String currentUserId = EmpAccountManager.getInstance().getPersonId();
            if (StringUtils2.isEmpty(currentUserId)) {
                return;
            }
            // 代理审批通知
            if (DelegateHelper.INSTANCE.parsePush(pushMessage)) {
                Logger.d(TAG, "this is delegate push:" + pushMessage.mode);
                return;
            }
            //每日考勤
            if (CheckinPushHelper.handleCheckinPush(context, pushMessage)) {
                Logger.d(TAG, "this is daily-attend push:" + pushMessage.mode);
                return;
            }
            // Notifications are posted only on API 21 and above; on older releases the message is
            // dropped after filtering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int noticeId = getNotificationId(pushMessage);
                Notification notification = NotifyManager
                        .getInstance().buildNotification(context, pushMessage, noticeId, true);
                // On XIAOMI ROMs, reflection reads the notification's extraNotification field and
                // calls its setMessageCount with the total unread count. If the field or method is
                // absent, the exception is printed and the notification is still posted.
                if (notification != null && DeviceModelUtils.isXiaomiRom()) {
                    try {
                        Field time = notification.getClass().getDeclaredField(
                                "extraNotification");
                        Object massage = time.get(notification);
                        Method totalVal = massage.getClass().getDeclaredMethod(
                                "setMessageCount", int.class);
                        totalVal.invoke(massage, new XTMessageDataHelper(context).getTotalUnreadCount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (notification != null) {
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posting with noticeId replaces any earlier notification for the same group.
                    nm.notify(noticeId, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
