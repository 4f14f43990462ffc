/*
 * Single entry point for screen casting. init configures HpplayManager and attaches a
 * NormalMirrorListener that follows the mirroring state. openCast chooses between a toast, a
 * privacy page, the PIN page and the connected page. showNotification and cancelNotification
 * manage one persistent notification with open and disconnect actions. Privacy consent is stored
 * per user in UserPrefs under privacyKeyPrefix plus the current user id, so each account must
 * agree on its own. destroy stops mirroring and then releases the manager.
 */
package com.galvonex.cast;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.notification.AbstractNotifier;
import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.app.context.AppContextHolder;
import com.melvenix.android.config.AppConfig;
import com.galvonex.cast.connected.CastConnectedActivity;
import com.galvonex.cast.connected.CastScreenReceiver;
import com.galvonex.cast.pin.CastPinActivity;
import com.galvonex.framework.router.Router;
import com.galvonex.hpplay.HpplayLogger;
import com.galvonex.hpplay.HpplayManager;
import com.galvonex.hpplay.LelinkConfig;

public class CastManager {

    private static CastManager instance;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static CastManager getInstance() {
        if (null == instance) {
            instance = new CastManager();
        }
        return instance;
    }

    /**
     * Consents already saved stay under the old prefix, so changing this value makes earlier
     * agreements unreadable.
     */
    public static String privacyKeyPrefix = "user_enable_lebo_privacy_";

    /**
     * For a user id of 42 this gives "user_enable_lebo_privacy_42".
     */
    private String privacyKey() {
        return privacyKeyPrefix + Me.get().userId;
    }

    public void init(Application app, String appId, String appSecret, String proxyBaseUrl, boolean isDebugMode) {
        HpplayLogger.DEBUG = isDebugMode;

        String baseUrl = proxyBaseUrl;
        // Adds the http scheme only when it is missing. A value starting with https already starts
        // with "http" and is left unchanged, and null is passed through as is.
        if (null != proxyBaseUrl && !proxyBaseUrl.startsWith("http")) {
            baseUrl = "http://" + proxyBaseUrl;
        }
        HpplayManager.getInstance().init(
                new LelinkConfig(app, appId, appSecret)
                        .setAuth(false)
                        .setExtraOption(baseUrl));
        // The listener gets the Application context, so the receiver it registers is not tied to
        // any activity.
        HpplayManager.getInstance().addMirrorListener(new NormalMirrorListener(app));
    }

    public boolean isCastEnabled() {
        return AppConfig.disabledFeatures.contains("cast");
    }

    public void agreePrivacy() {
        UserPrefs.getPrefs().putBoolean(privacyKey(), true);
    }

    public void showNotificationIfConnected() {
        // Used where the notification should come back only if a mirror session is still running.
        if (HpplayManager.getInstance().isMirroring()) {
            showNotification();
        }
    }

    public void showNotification() {
        Context ctx = AppContextHolder.getApplication();

        RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.cast_notification);

        // 设置投屏通知的icon
        PackageManager pm = ctx.getPackageManager();
        // If the package info cannot be read, the error is only printed and the layout's own icon
        // stays.
        try {
            // 获取到app的icon
            PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
            int appIcon = info.applicationInfo.icon;
            remoteViews.setImageViewResource(R.id.cast_notification_icon, appIcon);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // 设置点击通知的事件
        Intent clickIntent = new Intent(ctx, CastConnectedActivity.class);
        // Request codes 1 and 2 keep the open and disconnect PendingIntents separate.
        // FLAG_UPDATE_CURRENT reuses an existing intent with the same code and refreshes its
        // extras.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(ctx, 1, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(
                R.id.cast_notification_container,
                clickPendingIntent);

        // 设置断开投屏的通知按钮事件
        Intent disIntent = new Intent(CastScreenReceiver.getAction());
        PendingIntent disPendingIntent = PendingIntent.getBroadcast(ctx, 2, disIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(
                R.id.cast_notification_disconnect,
                disPendingIntent);

        // 展示通知
        NotifyManager.getInstance().showCustomNotification(ctx, AbstractNotifier.KEEP_ID_A, remoteViews, true);
    }

    public void cancelNotification() {
        NotifyManager.getInstance().cancelNotification(AbstractNotifier.KEEP_ID_A);
    }

    public boolean isDisconnected() {
        return !HpplayManager.getInstance().isMirroring();
    }

    public void openCast(Context ctx) {
        // Below Lollipop the user only sees a toast and no page opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtils2.showToast(ctx, R.string.cast_version_low);

        } else {  // 该包名下需先确认隐私政策才可投屏
            // Only when the app runs under that one package name must the current user have agreed
            // first. The stored flag defaults to false, so a new user is sent to the privacy
            // route.
            if (TextUtils.equals("com.melvenix.client", ctx.getPackageName()) && !UserPrefs.getPrefs().getBoolean(privacyKey(), false)) {
                Router.route(ctx, "cloudhub://lebo/privacy").navigate();
            } else openCastPage(ctx);
        }
    }

    public void openCastPage(Context ctx) {
        // The session is ensured before the mirroring check, so the check runs against a live
        // session.
        HpplayManager.getInstance().ensureSession();
        if (HpplayManager.getInstance().isMirroring()) {
            CastConnectedActivity.start(ctx);
        } else CastPinActivity.start(ctx);
    }

    public void destroy() {
        // Mirroring is stopped before the manager is released.
        HpplayManager.getInstance().stopMirror();
        HpplayManager.getInstance().release();
    }
}
