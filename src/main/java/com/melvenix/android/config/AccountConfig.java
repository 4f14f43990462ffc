package com.melvenix.android.config;

/**
 * The account values of {@link AppConfig} (saveUserName), by the name the login screen uses.
 */
public class AccountConfig extends AppConfig {
    private AccountConfig() {
    }
}
