package com.melvenix.android.data.prefs.login;

import com.melvenix.android.data.prefs.UserPrefs;

/**
 * Login state values of the current user: when the desktop (PC) login state last changed (server
 * time, millis), so a push about an older change is ignored.
 */
public final class LoginPrefs {
    private static final String KEY = "desktop_login_state_update_time";

    private LoginPrefs() {
    }

    public static long getDesktopLoginStateUpdateTime() {
        return UserPrefs.getPrefs().getLong(UserPrefs.getWbUserId() + KEY, 0L);
    }

    public static void setDesktopLoginStateUpdateTime(long time) {
        UserPrefs.getPrefs().putLong(UserPrefs.getWbUserId() + KEY, time);
    }
}
