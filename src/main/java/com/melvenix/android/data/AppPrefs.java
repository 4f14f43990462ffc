package com.melvenix.android.data;

/**
 * The name part of the code imports for {@link com.melvenix.android.data.prefs.AppPrefs}; there is
 * one class, this name only reaches its (static) members.
 */
public class AppPrefs extends com.melvenix.android.data.prefs.AppPrefs {
    private AppPrefs() {
    }
}
