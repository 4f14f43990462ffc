package com.melvenix.android.config;

import android.content.Context;

import com.melvenix.android.data.prefs.CredentialStore;

/**
 * What a login keeps only until it finishes: before a new login (for example from a link with a
 * token) the password and verification code of an earlier one are forgotten.
 */
public final class LoginConfig {
    private LoginConfig() {
    }

    public static void clear(Context context) {
        CredentialStore.setPassword("");
        CredentialStore.setLoginVerifyCode("");
    }
}
