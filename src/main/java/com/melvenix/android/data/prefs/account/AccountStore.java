package com.melvenix.android.data.prefs.account;

/**
 * The name the scheme router uses for {@link com.melvenix.android.data.prefs.CredentialStore}.
 */
public class AccountStore extends com.melvenix.android.data.prefs.CredentialStore {
    private AccountStore() {
    }
}
