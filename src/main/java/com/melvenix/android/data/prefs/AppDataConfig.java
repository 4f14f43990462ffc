package com.melvenix.android.data.prefs;

/**
 * The name the privacy screen uses for {@link com.melvenix.android.data.AppDataConfig}. Kotlin
 * does not see nested classes through a subclass, so the one it uses is named here again.
 */
public class AppDataConfig extends com.melvenix.android.data.AppDataConfig {
    private AppDataConfig() {
    }

    public static final class StartupSettings extends com.melvenix.android.data.StartupSettings {
        private StartupSettings() {
        }
    }
}
