package com.melvenix.android.data;

import android.util.Pair;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;

import org.json.JSONObject;

/**
 * App-wide settings read while starting: whether the privacy policy was accepted, the calendar
 * access error of the last agenda read, and the test settings that load an app from another URL.
 */
public class StartupSettings {
    private static final String KEY_PRIVACY_READ = "privacy_read";
    private static final String KEY_AGENDA_ERROR = "agenda_error_type";

    protected StartupSettings() {
    }

    /**
     * Whether the user accepted the privacy policy on the first start. Until then nothing that
     * collects device data is started.
     */
    public static boolean isPrivacyRead() {
        return AppPrefs.getInstance().getBoolean(KEY_PRIVACY_READ, false);
    }

    public static boolean shouldShowPrivacy() {
        return isPrivacyRead();
    }

    public static void markPrivacyShown() {
        AppPrefs.getInstance().putBoolean(KEY_PRIVACY_READ, true);
    }

    public static int getAgendaErrorType() {
        return AppPrefs.getInstance().getIntValue(KEY_AGENDA_ERROR, 0);
    }

    public static void setAgendaErrorType(int type) {
        AppPrefs.getInstance().putInt(KEY_AGENDA_ERROR, type);
    }

    /**
     * Messages of a chat are fetched before it is opened only when the company turned this on.
     */
    public static boolean isFeatureReady() {
        return TeamPrefs.isPrePullMsg();
    }

    /**
     * From the hybrid test settings ({appId: {"enable": bool, "url": "..."}}), whether the app is
     * loaded from another URL and which; null when the app has no setting.
     */
    public static Pair<Boolean, String> getAppLoadSetting(String appId) {
        try {
            JSONObject setting = new JSONObject(AppPrefs.getHybridColorEggsSetting()).optJSONObject(appId);
            if (setting == null) {
                return null;
            }
            return new Pair<>(setting.optBoolean("enable"), setting.optString("url"));
        } catch (Exception e) {
            return null;
        }
    }
}
