package com.melvenix.android.data.prefs.account;

/**
 * The name the password screens use for {@link com.melvenix.android.data.prefs.CredentialStore}.
 */
public class AccountPrefs extends com.melvenix.android.data.prefs.CredentialStore {
    private AccountPrefs() {
    }
}
