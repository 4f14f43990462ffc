package com.melvenix.android.data.prefs;

import com.melvenix.android.data.SensitiveInfoStore;

/**
 * The login password and the verification code of a code login, kept in the sensitive store
 * until the login they belong to has finished.
 */
public class CredentialStore {
    private static final String KEY_PASSWORD = "login_password";
    private static final String KEY_VERIFY_CODE = "login_verify_code";

    protected CredentialStore() {
    }

    /** The name some code reaches these values by. */
    public static final class SecurePrefs extends CredentialStore {
        private SecurePrefs() {
        }
    }

    /** The startup settings (privacy read, features ready), reached through this class. */
    public static final class StartupSettings extends com.melvenix.android.data.StartupSettings {
        private StartupSettings() {
        }
    }

    public static String getPassword() {
        return SensitiveInfoStore.getSensitiveStore().decodeString(KEY_PASSWORD, "");
    }

    public static void setPassword(String password) {
        SensitiveInfoStore.getSensitiveStore().encode(KEY_PASSWORD, password == null ? "" : password);
    }

    public static String getLoginVerifyCode() {
        return SensitiveInfoStore.getSensitiveStore().decodeString(KEY_VERIFY_CODE, "");
    }

    public static void setLoginVerifyCode(String code) {
        SensitiveInfoStore.getSensitiveStore().encode(KEY_VERIFY_CODE, code == null ? "" : code);
    }
}
