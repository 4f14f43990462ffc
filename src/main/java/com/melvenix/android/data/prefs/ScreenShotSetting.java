package com.melvenix.android.data.prefs;

/**
 * The company's screenshot switch of {@link TeamPrefs}, by the name the chat share uses.
 */
public class ScreenShotSetting extends com.melvenix.android.data.prefs.TeamPrefs {
    private ScreenShotSetting() {
    }
}
