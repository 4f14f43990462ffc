package com.melvenix.android.data.user.security;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.CredentialStore;

/**
 * Checks a password the user typed to confirm who they are against the login password kept in
 * the sensitive store. An empty entry, or no stored password, never matches.
 */
public final class PasswordChecker {
    private PasswordChecker() {
    }

    public static boolean matches(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        String stored = CredentialStore.getPassword();
        return !TextUtils.isEmpty(stored) && stored.equals(password);
    }
}
