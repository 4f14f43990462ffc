/*
 * Lists the app's notification channels, each with its channel id string and an optional sound
 * URI.
 */
package com.melvenix.android.ui.notification;

import android.net.Uri;

public enum NotifyChannelType {
    /**
     * IM 消息
     */
    COMMON("yzj_notification_channel_common"),
    /**
     * 更新
     */
    UPDATE_APP("yzj_notification_channel_update_app_silent"),
    /**
     * 超时未接，无震动、无响铃
     */
    MEETING_TIMEOUT("yzj_notification_channel_meeting_timeout"),
    /**
     * 会议响铃
     */
    MEETING_RING("yzj_notification_channel_meeting_ring", MeetingRingConfig.INSTANCE.getSoundUri()),
    /**
     * 会议中，无震动、无响铃
     */
    MEETING_ING("yzj_notification_channel_meeting_ing");

    /**
     * This is the id registered with the system; ChannelNotifier treats any prefixed id not listed
     * here as deprecated.
     */
    String value;
    Uri soundUri;

    NotifyChannelType(String value) {
        this.value = value;
    }

    NotifyChannelType(String value, Uri soundUri) {
        this.value = value;
        this.soundUri = soundUri;
    }

    public Uri getSoundUri() {
        return soundUri;
    }

    public String getValue() {
        return value;
    }

    /**
     * The enum constant is shared process-wide, and a channel that is already registered keeps the
     * sound it was created with.
     */
    public void setSoundUri(Uri soundUri) {
        this.soundUri = soundUri;
    }
}
