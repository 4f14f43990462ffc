package com.melvenix.android.data;

/**
 * The name part of the code imports for {@link com.melvenix.android.data.prefs.TeamPrefs}; there is
 * one class, this name only reaches its (static) members.
 */
public class TeamPrefs extends com.melvenix.android.data.prefs.TeamPrefs {
    private TeamPrefs() {
    }
}
