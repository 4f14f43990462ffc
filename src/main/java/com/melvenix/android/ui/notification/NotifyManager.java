/*
 * Process-wide entry point that picks a notifier by API level and forwards the building, showing
 * and cancelling of notifications to it. On Android O and later it holds one ChannelNotifier and
 * replaces it whenever a different channel type is asked for, so that type's channel gets
 * registered. Below O, one LegacyNotifier is reused. Most methods use the COMMON notifier; only
 * showNotification and its aliases choose the notifier by the given type.
 */
package com.melvenix.android.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melvenix.android.domain.PushMessage;

public class NotifyManager implements ChannelCleaner {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private volatile static NotifyManager instance;

    private LegacyNotifier legacyNotifier;
    private ChannelNotifier channelNotifier;

    /**
     * The three notifiers are discarded at once; creating them only registers the meeting channels
     * up front.
     */
    private NotifyManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //初始化提前创建
            new ChannelNotifier(NotifyChannelType.MEETING_RING);
            new ChannelNotifier(NotifyChannelType.MEETING_ING);
            new ChannelNotifier(NotifyChannelType.MEETING_TIMEOUT);
        }
    }

    private AbstractNotifier getNotifier(NotifyChannelType type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //渠道类型不同时重新创建
            if (channelNotifier == null || channelNotifier.getChannelType() != type) {
                channelNotifier = new ChannelNotifier(type);
            }
            return channelNotifier;
        } else {
            if (legacyNotifier == null) {
                legacyNotifier = new LegacyNotifier();
            }
            return legacyNotifier;
        }
    }

    public static NotifyManager getInstance() {
        if (instance == null) {
            synchronized (NotifyManager.class) {
                if (instance == null) {
                    instance = new NotifyManager();
                }
            }
        }
        return instance;
    }

    private AbstractNotifier getCommonNotifier() {
        return getNotifier(NotifyChannelType.COMMON);
    }

    /**
     * 生成通知
     *
     * @param context
     * @param message message
     * @return 通知
     * 只负责生成通知，不应该处理发送
     */
    public Notification buildNotification(Context context, PushMessage message, int requestCode, boolean isFilter2ChatActivity) {
        return getCommonNotifier().buildNotification(context, message, requestCode, isFilter2ChatActivity);
    }

    /**
     * 获取通知依赖的 builder
     */
    public NotificationCompat.Builder createBuilder(Context context, NotifyChannelType type) {
        // The builder takes the id of the given type even though it comes from the COMMON
        // notifier; below O the id is dropped.
        return getCommonNotifier().createBuilder(context, type.getValue());
    }

    /**
     * 显示自定义通知
     *
     * @param context        ctx
     * @param notifyId       id
     * @param bigContentView view
     * @param isOngoing      ongoing
     */
    public void showCustomNotification(Context context, int notifyId, RemoteViews bigContentView, boolean isOngoing) {
        getCommonNotifier().showCustomNotification(context, notifyId, bigContentView, isOngoing);
    }

    public void showNotification(NotifyChannelType type, int notifyId, Notification notification) {
        // Because this replaces the cached notifier, the next COMMON call builds a fresh one.
        getNotifier(type).showNotification(type, notifyId, notification);
    }

    @Override
    public void removeDeprecatedChannels() {
        getCommonNotifier().removeDeprecatedChannels();
    }

    /**
     * On Android O and later this registers the COMMON channel; below O it only creates the legacy
     * notifier.
     */
    public void ensureInitialized() {
        // 触发通用通知渠道的初始化
        getCommonNotifier();
    }


    public void cancelAll() {
        getCommonNotifier().cancelAll();
    }

    public void cancelNotification(int id) {
        getCommonNotifier().cancelNotification(id);
    }

    /**
     * Alias of showNotification.
     */
    public void show(NotifyChannelType type, int notifyId, Notification notification) {
        showNotification(type, notifyId, notification);
    }

    /**
     * Alias of showNotification.
     */
    public void notify(NotifyChannelType type, int notifyId, Notification notification) {
        showNotification(type, notifyId, notification);
    }

    /**
     * Posts a plain notice on the common channel, titled with the app's name; a tap starts intent.
     */
    public void show(Context context, int notifyId, int smallIcon, int largeIcon, String text, Intent intent, Uri sound) {
        // Using notifyId as the request code gives each id its own pending intent, and a later
        // call with the same id updates that intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = createBuilder(context, NotifyChannelType.COMMON)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setTicker(text)
                .setContentIntent(pendingIntent)
                .setSound(sound)
                .setAutoCancel(true);
        // Auto-cancel removes the notice from the status bar when it is tapped.
        showNotification(NotifyChannelType.COMMON, notifyId, builder.build());
    }

    /**
     * Alias of cancelNotification.
     */
    public void cancel(int id) {
        cancelNotification(id);
    }
}
