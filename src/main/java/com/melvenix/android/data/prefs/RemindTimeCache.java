package com.melvenix.android.data.prefs;

/**
 * When the last check-in reminder notification was posted (millis, per user), so a repeated
 * alarm within the same minute posts nothing.
 */
public final class RemindTimeCache {
    private static final String KEY = "checkin_last_remind_time";

    private RemindTimeCache() {
    }

    /** 0 when no reminder was posted yet. */
    public static long getLastRemindTime() {
        return UserPrefs.getPrefs().getLong(UserPrefs.getWbUserId() + KEY, 0L);
    }

    public static void saveRemindTime(long time) {
        UserPrefs.getPrefs().putLong(UserPrefs.getWbUserId() + KEY, time);
    }
}
