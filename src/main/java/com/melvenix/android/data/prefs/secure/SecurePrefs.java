package com.melvenix.android.data.prefs.secure;

/**
 * The name the login screens use for {@link com.melvenix.android.data.prefs.CredentialStore}.
 */
public class SecurePrefs extends com.melvenix.android.data.prefs.CredentialStore {
    private SecurePrefs() {
    }
}
