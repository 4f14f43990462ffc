package com.melvenix.android.data.prefs.group;

/**
 * The folding switches of the conversation list, by the name the settings screen uses; they are
 * kept in {@link com.melvenix.android.data.prefs.UserPrefs}.
 */
public class GroupFoldPrefs extends com.melvenix.android.data.prefs.UserPrefs {
    private GroupFoldPrefs() {
    }
}
