package com.melvenix.android.ui.notification;

import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Sound and vibration of the meeting-call ring: the phone's ringtone, and a pattern of one second
 * on, one second off.
 */
public final class MeetingRingConfig {

    public static final MeetingRingConfig INSTANCE = new MeetingRingConfig();

    private MeetingRingConfig() {
    }

    public Uri getSoundUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }

    public long[] getVibrationPattern() {
        return new long[]{0L, 1000L, 1000L, 1000L, 1000L};
    }
}
