/*
 * Registers one Android O+ notification channel per instance and creates builders bound to a
 * channel id. The constructor registers the channel for its NotifyChannelType right away, and
 * createChannel picks lights, vibration, sound and lock-screen visibility by channel id.
 * removeDeprecatedChannels walks the app's channels and deletes those that carry the shared id
 * prefix, are not a current NotifyChannelType value and are not "out" channels. NotifyManager
 * keeps one instance and swaps it when a different type is requested.
 */
package com.melvenix.android.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.base.res.AppResources;
import com.galvonex.log.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ChannelNotifier extends AbstractNotifier {
    private static final String TAG = "f";
    /**
     * The names are resolved once, when the class loads, and become the channel labels shown in
     * system settings.
     */
    private static final String imChannelName =
            ResourceUtils.getString(AppResources.StringIds.notification_channel_im);
    private static final String updateChannelName =
            ResourceUtils.getString(AppResources.StringIds.notification_channel_update_app);
    private static final String meetingTimeoutChannelName =
            ResourceUtils.getString(AppResources.StringIds.notification_channel_meeting_unanswered);
    private static final String meetingOngoingChannelName =
            ResourceUtils.getString(AppResources.StringIds.notification_channel_meeting_ongoing);
    private static final String meetingRingChannelName =
            ResourceUtils.getString(AppResources.StringIds.notification_channel_meeting_ring);


    /**
     * Built on the first call to isValidChannelId from every NotifyChannelType value.
     */
    private Set<String> validChannelIds;
    /**
     * NotifyManager compares this value to decide whether to reuse this notifier or replace it.
     */
    private NotifyChannelType channelType;

    /**
     * Registering an existing channel id again only updates its name and description. The sound
     * and vibration set in createChannel therefore apply only when the channel is first created.
     */
    ChannelNotifier(NotifyChannelType channelType) {
        super();
        this.channelType = channelType;
        // There is no default branch, so a NotifyChannelType constant added without a case here
        // registers no channel.
        switch (channelType) {
            case COMMON: {
                createAndRegisterChannel(NotifyChannelType.COMMON.getValue(),
                        imChannelName,
                        NotificationManager.IMPORTANCE_HIGH,
                        channelType.getSoundUri());
                break;
            }
            case MEETING_RING: {
                createAndRegisterChannel(NotifyChannelType.MEETING_RING.getValue(),
                        meetingRingChannelName,
                        NotificationManager.IMPORTANCE_HIGH,
                        channelType.getSoundUri());
                break;
            }
            case MEETING_ING: {
                createAndRegisterChannel(NotifyChannelType.MEETING_ING.getValue(),
                        meetingOngoingChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT,
                        channelType.getSoundUri());
                break;
            }
            case MEETING_TIMEOUT: {
                createAndRegisterChannel(NotifyChannelType.MEETING_TIMEOUT.getValue(),
                        meetingTimeoutChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT,
                        channelType.getSoundUri());
                break;
            }
            case UPDATE_APP: {
                createAndRegisterChannel(NotifyChannelType.UPDATE_APP.getValue(),
                        updateChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT,
                        channelType.getSoundUri());
                break;
            }
        }
    }

    private void deleteDeprecatedChannels(NotificationManager notificationManager) {
        List<NotificationChannel> channels = notificationManager.getNotificationChannels();
        // A null or empty channel list ends the pass without deleting anything.
        if (ResourceUtils.isEmpty(channels)) return;
        for (NotificationChannel item : channels) {
            final String id = item.getId();
            Logger.d(TAG, "removeDeprecatedNotificationChannel: " + id);
            if (TextUtils.isEmpty(id)) {
                Logger.d(TAG, "empty. continue");
                continue;
            } else if (isValidChannelId(id)) {
                Logger.d(TAG, "is valid id. continue");
                continue;
            }

            Logger.d(TAG, "is not common valid channelId");

            // For example, yzj_notification_channel_old is deleted, while
            // yzj_notification_channel_out_x and ids without the prefix are kept.
            if (id.contains("yzj_notification_channel_") && !id.contains("yzj_notification_channel_out")) {
                Logger.d(TAG, "contains base and not out. delete");
                notificationManager.deleteNotificationChannel(id);
            }
        }
    }

    private void createAndRegisterChannel(String channelId, String channelName, int importance, Uri soundUri) {
        getNotificationManager().createNotificationChannel(createChannel(channelId, channelName, importance, soundUri));
    }

    /**
     * Lookup in the set is by exact string match, so any id that differs from a NotifyChannelType
     * value, even by case, counts as invalid.
     */
    private boolean isValidChannelId(String id) {
        if (validChannelIds == null) {
            validChannelIds = new HashSet<>();
            for (NotifyChannelType type : NotifyChannelType.values()) {
                String value = type.getValue();
                validChannelIds.add(value);
            }
        }

        return validChannelIds.contains(id);
    }

    @Override
    NotificationChannel createChannel(String channelId, String channelName, int importance, Uri soundUri) {
        /* 给每个 Channel 自定义通知效果 */
        final NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        if (NotifyChannelType.MEETING_RING.getValue().equals(channelId)) {
            notificationChannel.enableLights(true);//是否启用指示灯
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);//是否启用震动
            notificationChannel.setVibrationPattern(MeetingRingConfig.INSTANCE.getVibrationPattern());
            // If the ring sound URI is null, no sound is set on the channel and the platform
            // default stays.
            if (soundUri != null)
                notificationChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        } else if (NotifyChannelType.MEETING_ING.getValue().equals(channelId)) {
            notificationChannel.enableLights(false);//是否启用指示灯
            notificationChannel.enableVibration(false);//是否启用震动
            // The one-element zero pattern goes with vibration being disabled on this channel.
            notificationChannel.setVibrationPattern(new long[]{
                    0L
            });
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        } else if (NotifyChannelType.UPDATE_APP.getValue().equals(channelId)
                || NotifyChannelType.MEETING_TIMEOUT.getValue().equals(channelId)) {
            notificationChannel.enableLights(false);//是否启用指示灯
            notificationChannel.enableVibration(false);//是否启用震动
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
        } else {
            notificationChannel.enableLights(true);//是否启用指示灯
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);//是否启用震动
            notificationChannel.setVibrationPattern(new long[]{200L, 100L, 220L, 100L, 320L});
            if (AppContextHolder.getEnabled())
                notificationChannel.setSound(AppContextHolder.getSoundUri(), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        }
        // Every channel created here shows a launcher badge.
        notificationChannel.setShowBadge(true);
        return notificationChannel;
    }

    @Override
    public void removeDeprecatedChannels() {
        deleteDeprecatedChannels(getNotificationManager());
    }

    NotifyChannelType getChannelType() {
        return channelType;
    }

    @Override
    public NotificationCompat.Builder createBuilder(Context context, String channelId) {
        // The builder does not check that channelId was registered; the caller must pass the id of
        // a channel that already exists.
        return new NotificationCompat.Builder(context, channelId);
    }
}
