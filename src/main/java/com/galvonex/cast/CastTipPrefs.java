/*
 * Stores in app-wide prefs whether the cast search tip has been shown. Once marked, it stays true.
 */
package com.galvonex.cast;

import com.melvenix.android.data.prefs.AppPrefs;

public class CastTipPrefs {
    public static boolean isSearchTipShown() {
        return AppPrefs.getInstance().getBoolean("CAST_TIP_SEARCH", false);
    }

    public static void markSearchTipShown() {
        AppPrefs.getInstance().putBoolean("CAST_TIP_SEARCH", true);
    }
}
