package com.melvenix.android.data;

import com.melvenix.android.data.prefs.PersonPrefs;
import com.melvenix.android.data.prefs.PrefsManager;

/**
 * One entry point some screens use for the app's stored settings: the nested names reach the
 * stores themselves ({@link com.melvenix.android.data.prefs.TeamPrefs},
 * {@link com.melvenix.android.data.prefs.AppPrefs}, {@link StartupSettings},
 * {@link SensitiveInfoStore}, {@link com.melvenix.android.data.prefs.CredentialStore}), and the
 * static methods hand on to the store that keeps the value.
 */
public class AppDataConfig {

    protected AppDataConfig() {
    }

    public static final class TeamPrefs extends com.melvenix.android.data.prefs.TeamPrefs {
        private TeamPrefs() {
        }
    }

    public static final class AppPrefs extends com.melvenix.android.data.prefs.AppPrefs {
        private AppPrefs() {
        }
    }

    public static final class StartupSettings extends com.melvenix.android.data.StartupSettings {
        private StartupSettings() {
        }
    }

    public static final class SensitiveInfoStore extends com.melvenix.android.data.SensitiveInfoStore {
        private SensitiveInfoStore() {
        }
    }

    public static final class CredentialStore extends com.melvenix.android.data.prefs.CredentialStore {
        private CredentialStore() {
        }
    }

    /** The app-wide store. */
    public static com.melvenix.android.data.prefs.AppPrefs getInstance() {
        return com.melvenix.android.data.prefs.AppPrefs.getInstance();
    }

    /** The store of the signed-in person. */
    public static PersonPrefs getPersonPrefs() {
        return PrefsManager.getPersonPrefs();
    }

    public static boolean isFlagEnabled(String key) {
        return com.melvenix.android.data.prefs.AppPrefs.isFlagEnabled(key);
    }

    public static void clearFlag(String key) {
        com.melvenix.android.data.prefs.AppPrefs.clearFlag(key);
    }

    public static int getAgendaErrorType() {
        return com.melvenix.android.data.StartupSettings.getAgendaErrorType();
    }

    public static void setAgendaErrorType(int type) {
        com.melvenix.android.data.StartupSettings.setAgendaErrorType(type);
    }

    public static boolean isNewStatusSetting() {
        return com.melvenix.android.data.prefs.TeamPrefs.isNewStatusSetting();
    }

    public static String getBindPhone() {
        return com.melvenix.android.data.prefs.UserPrefs.getBindPhone();
    }
}
