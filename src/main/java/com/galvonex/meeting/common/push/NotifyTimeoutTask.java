/*
 * Builds the meeting notifications and, when run after its delay, replaces a ringing call
 * notification with a quieter timeout notice. AbsMeetingPushImpl uses the static
 * buildCallNotification for the ringing call and schedules an instance of this task under the same
 * notification id. When run, the task unregisters itself, cancels the call notification and posts
 * the timeout notice under that id on the MEETING_TIMEOUT channel.
 */
package com.galvonex.meeting.common.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.ui.notification.NotifyChannelType;
import com.melvenix.android.ui.notification.MeetingRingConfig;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.MeetingResources;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;

public class NotifyTimeoutTask extends IntentRunnable {

    private String content;
    private int notificationId;

    public NotifyTimeoutTask(int nid, String content, Intent intent) {
        super(intent);
        this.notificationId = nid;
        this.content = content;

    }

    /**
     * Same look as the call notification, but with default priority and no explicit sound or
     * vibration. Using notifyId as the PendingIntent request code keeps each room's intent
     * separate, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
     */
    private static NotificationCompat.Builder buildTimeoutNotification(Context context, int notifyId, Intent intent, String contentText, NotifyChannelType channelType) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = NotifyManager.getInstance().createBuilder(context, channelType);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), MeetingResources.Drawable.notif_large_icon))
                .setSmallIcon(MeetingResources.Drawable.notify_small_icon)
                .setContentTitle(ResourceUtils.getString(MeetingResources.String.app_name))
                .setContentText(contentText).setTicker(contentText)
                .setContentIntent(pendingIntent).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return notificationBuilder;
    }

    /**
     * High priority, with the configured vibration pattern and the channel type's sound, so the
     * caller must set that sound first.
     */
    public static NotificationCompat.Builder buildCallNotification(Context context, int notifyId, Intent intent, String contentText, NotifyChannelType channelType) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = NotifyManager.getInstance().createBuilder(context, channelType);

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), MeetingResources.Drawable.notif_large_icon))
                .setSmallIcon(MeetingResources.Drawable.notify_small_icon)
                .setContentTitle(ResourceUtils.getString(MeetingResources.String.app_name))
                .setContentText(contentText).setTicker(contentText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).setVibrate(MeetingRingConfig.INSTANCE.getVibrationPattern())
                .setSound(channelType.getSoundUri())
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        return notificationBuilder;
    }

    @Override
    public void run() {
        Logger.d(AbsMeetingPushImpl.TAG, "run: time out ");
        // Drops its own entry from the scheduled tasks before posting the timeout notice.
        MeetingCreatorFactory.getInstance().removePushTask(notificationId);
        NotifyChannelType channelType = NotifyChannelType.MEETING_TIMEOUT;
        Notification notification = buildTimeoutNotification(AppContextHolder.getApplication(), notificationId, getIntent(), content, channelType).build();
        // Cancelling first removes the insistent call notification before the timeout notice
        // reuses its id.
        NotifyManager.getInstance().cancel(notificationId);
        NotifyManager.getInstance().show(channelType, notificationId, notification);
    }
}
