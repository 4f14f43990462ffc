package com.melvenix.android.data.prefs;

/**
 * The name the privacy screen uses for {@link com.melvenix.android.data.AppDataConfig}.
 */
public class AppDataConfig extends com.melvenix.android.data.AppDataConfig {
    private AppDataConfig() {
    }
}
