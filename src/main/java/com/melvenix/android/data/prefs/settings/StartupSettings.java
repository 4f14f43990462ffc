package com.melvenix.android.data.prefs.settings;

/**
 * The name the IM client uses for {@link com.melvenix.android.data.StartupSettings}.
 */
public class StartupSettings extends com.melvenix.android.data.StartupSettings {
    private StartupSettings() {
    }
}
