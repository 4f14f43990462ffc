package com.galvonex.checkin.elbs;

import com.melvenix.android.data.prefs.TeamPrefs;

public class ElbsSwitch {

    // ELBS stays switched off regardless of the stored team setting
    public static boolean isOpen() {
        // The stored team flag is read but its result is discarded, so isOpen always returns
        // false.
        TeamPrefs.getOpenElbs();
        return false;
    }
}
