/*
 * Keeps a meeting running as a foreground service. Each start command posts an ongoing
 * notification that reopens MeetingActivity, and promotes the service under
 * AbstractNotifier.KEEP_ID_B. It returns START_STICKY in every case. It skips the notification
 * when CallHelper has no meeting model, or when a notification with that id is already showing.
 * Removing the app's task from recents tears the call down through CallHelper.
 */
package com.zennoria.meeting.call.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.melvenix.android.ui.notification.AbstractNotifier;
import com.melvenix.android.ui.notification.NotifyChannelType;
import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.log.Logger;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.ui.MeetingActivity;

/**
 * 这是一个前台服务，它的作用是提升 App 的优先级。
 */
public class MeetingService extends Service {

    private static final String TAG = MeetingService.class.getSimpleName();

    /**
     * Created in onCreate and returned from every bind. It declares no members, so a bound client
     * gets no API from it.
     */
    private LocalBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate: ");
        binder = new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand: ");
        // Without a meeting model there is no name for the title, so nothing is posted and the
        // service is not moved to the foreground.
        if (CallHelper.getInstance().getMeetingModel() == null) return START_STICKY;
        NotificationManager notificationManager = (NotificationManager) getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications needs API 23. On older versions the check is skipped and the
        // notification is rebuilt on every start command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                // startForeground below uses this same id, so a repeated start while the
                // notification is showing does nothing further.
                if (notification.getId() == AbstractNotifier.KEEP_ID_B) return START_STICKY;
            }
        }
        String meetingName = CallHelper.getInstance().getMeetingModel().getMeetingName();
        String ticket = ResourceUtils.getFormattedString(MeetingResources.MeetingStrings.meeting_notification_format_title, meetingName);
        Context app = getApplication();
        NotifyChannelType channelType = NotifyChannelType.MEETING_ING;

        // Request code 1 with FLAG_UPDATE_CURRENT keeps one PendingIntent slot and replaces its
        // extras on each rebuild.
        PendingIntent pi = PendingIntent.getActivity(app, 1,
                MeetingActivity.buildResumeIntent(app),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = NotifyManager.getInstance().createBuilder(app, channelType);
        // The notification is ongoing and not auto-cancelled, so it cannot be swiped away and
        // tapping it does not remove it.
        builder.setLargeIcon(BitmapFactory.decodeResource(app.getResources(), MeetingResources.DrawableRes.notif_large_icon))
                .setSmallIcon(MeetingResources.DrawableRes.notify_small_icon)
                .setContentTitle(ticket)
                .setContentText(ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_notification_text))
                .setTicker(ticket)
                .setContentIntent(pi)
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        Notification notification = builder.build();
        startForeground(AbstractNotifier.KEEP_ID_B, notification);

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.d(TAG, "onTaskRemoved: ");
        // setDismissFlag returns the helper itself, so the flag is already set when destroy() runs
        // on the same instance.
        CallHelper.getInstance().setDismissFlag(true).destroy();
    }

    private static class LocalBinder extends Binder {

    }

}
