/*
 * Builds and posts status-bar notifications for push messages and custom views, and leaves channel
 * and builder creation to subclasses through createChannel and createBuilder. buildNotification
 * drops a message when the chat screen is on top for the same group. It also reads a timestamp
 * shared in AppConfig2 to silence any push that arrives within minPushIntervalMs of the previous
 * one. Posting and cancelling go through a NotificationManager that is fetched lazily, and
 * cancelAll spares the three KEEP_ID notifications on API 23 and later.
 */
package com.melvenix.android.ui.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.PushMessage;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.base.res.AppResources;

import java.util.List;

public abstract class AbstractNotifier implements ChannelCleaner {
    // cancelAll() 不会移除这些 ID 的通知
    public static final int KEEP_ID_A = -395265337;
    public static final int KEEP_ID_B = 1984655152;
    public static final int KEEP_ID_C = -1676037328;

    /**
     * If a push is built within 1000 ms of the previous one, it is posted with no sound and no
     * vibration.
     */
    private static int minPushIntervalMs = 1000;
    private NotificationManager notificationManager;

    abstract NotificationChannel createChannel(String channelId,
                                               String channelName, int importance, Uri soundUri);

    /**
     * getRunningTasks(1) asks for at most the newest task. An empty list or any other failure is
     * caught, and the method then returns "".
     */
    private String getTopActivityName(Context context) {
        String topActivityName = "";
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                    .getRunningTasks(1);
            if (runningTaskInfos != null) {
                topActivityName = runningTaskInfos.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topActivityName;
    }

    private boolean isChatActivityOnTop(Context context) {
        String topActivityName = getTopActivityName(context);
        // The check compares against a fixed, fully qualified class name, so if that activity is
        // moved or renamed this returns false.
        if ("com.galvonex.im.chat.ui.ChatActivity".equals(topActivityName)) {
            return true;
        }
        return false;
    }

    public Notification buildNotification(Context context, PushMessage message, int requestCode, boolean isFilter2ChatActivity) {
        // 在用户正在会话时不通知
        if (isFilter2ChatActivity && isChatActivityOnTop(context)) {
            // message.groupId must be non-null, because equals is called on it.
            if (message.groupId.equals(UserPrefs.getCurrentGroupId())) {
                return null;
            }
        }

        // The shared timestamp is read and then overwritten, so every call that gets past the chat
        // filter restarts the quiet interval for the next push.
        long now = System.currentTimeMillis();
        long last = AppConfig2.screenLockTimestamp;
        AppConfig2.screenLockTimestamp = now;

        Intent in = new Intent();
        in.setClassName(context, "com.melvenix.android.ui.fragment.HomeMainFragmentActivity");
        PushMessage.helpPutIntentExtra(in, message);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri u = Uri.parse("emp" + AppContextHolder.getClientId() + "://embeded");
        in.setData(u);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, requestCode, in, PendingIntent.FLAG_UPDATE_CURRENT);
        int id;
        // If the small-icon drawable resolves to null, the app's launcher icon is used instead.
        if (context.getResources().getDrawable(AppResources.DrawableRes.notify_small_icon) == null)
            id = context.getApplicationInfo().icon;
        else
            id = AppResources.DrawableRes.notify_small_icon;

        NotificationCompat.Builder builder = createBuilder(context, NotifyChannelType.COMMON.getValue());
        builder.setLargeIcon(BitmapFactory.decodeResource(
                context.getResources(), AppResources.DrawableRes.notif_large_icon))
                .setSmallIcon(id)
                .setSound(AppContextHolder.getEnabled() ? AppContextHolder.getSoundUri() : RingtoneManager.getDefaultUri(2))
                .setVibrate(new long[]{0L, 250L}).setLights(-16711936, 300, 1000)
                .setTicker(message.content)
                .setContentTitle(context.getString(AppResources.StringIds.push_content))
                .setContentText(message.content).setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH);
        // Outside the interval, the user's sound and vibration preferences are applied only while
        // the chat screen is on top. If voice is on and vibration is off, vibration is zeroed and
        // sound is kept. If both are off, the notification is silent. On any other screen the
        // builder defaults stay.
        if (now - last > minPushIntervalMs) {
            if (isChatActivityOnTop(context)) {
                if (UserPrefs.isNotifyVoice() || UserPrefs.isNotifyVibration()) {
                    if (!UserPrefs.isNotifyVibration()) {
                        builder.setVibrate(new long[]{0L, 0L});
                        builder.setSound(AppContextHolder.getEnabled() ? AppContextHolder.getSoundUri() : RingtoneManager.getDefaultUri(2));
                    } else if (!UserPrefs.isNotifyVoice()) {
                        builder.setSound(null);
                        builder.setVibrate(new long[]{0L, 250L});
                    }
                } else {
                    builder.setVibrate(new long[]{0L, 0L});
                    builder.setSound(null);
                }
            }
        } else {
            builder.setVibrate(new long[]{0L, 0L});
            builder.setSound(null);
        }
        return builder.build();
    }

    abstract NotificationCompat.Builder createBuilder(Context context, String channelId);

    /**
     * 显示自定义通知
     *
     * @param context
     * @param notifyId     notifyId
     * @param bigContentView bigContentView
     */
    public void showCustomNotification(Context context, int notifyId, RemoteViews bigContentView, boolean isOngoing) {
        NotificationCompat.Builder builder = createBuilder(context, NotifyChannelType.COMMON.getValue());
        builder.setSmallIcon(AppResources.DrawableRes.notify_small_icon)
                .setDefaults(2);
        // The notification is built once here; on JELLY_BEAN and later it is rebuilt so that
        // bigContentView can be attached, and contentView is set on both paths.
        Notification notification = builder.setOngoing(isOngoing).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
            notification.bigContentView = bigContentView;
        }
        notification.contentView = bigContentView;
        builder.setPriority(Notification.PRIORITY_MAX);
        getNotificationManager().notify(notifyId, notification);
    }


    /**
     * type is not used here; notifyId alone decides which posted notification gets replaced.
     */
    public void showNotification(NotifyChannelType type, int notifyId, Notification notification) {
        getNotificationManager().notify(notifyId, notification);
    }

    /**
     * The NotificationManager comes from the application context, so it does not depend on the
     * caller's context and is cached after the first call.
     */
    NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppContextHolder.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * 移除保留 ID 以外的所有通知
     */
    public void cancelAll() {
        // 通知栏剩余通知 API >= 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final StatusBarNotification[] activeNotifications =
                    getNotificationManager().getActiveNotifications();

            // Each active notification is cancelled by id unless its id is one of the three
            // KEEP_ID values.
            for (StatusBarNotification item : activeNotifications) {
                if (item.getId() == KEEP_ID_A) {
                    continue;
                }
                if (item.getId() == KEEP_ID_B) {
                    continue;
                }
                if (item.getId() == KEEP_ID_C) {
                    continue;
                }
                cancelNotification(item.getId());
            }
        } else {
            // Below API 23 the active notifications cannot be listed, so everything is cancelled,
            // including the kept ids.
            getNotificationManager().cancelAll();
        }
    }

    public void cancelNotification(int id) {
        getNotificationManager().cancel(id);
    }
}
