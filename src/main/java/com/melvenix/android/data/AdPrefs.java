package com.melvenix.android.data;

/**
 * The name part of the code imports for {@link com.melvenix.android.data.prefs.AdPrefs}; there is
 * one class, this name only reaches its (static) members.
 */
public class AdPrefs extends com.melvenix.android.data.prefs.AdPrefs {
    private AdPrefs() {
    }
}
