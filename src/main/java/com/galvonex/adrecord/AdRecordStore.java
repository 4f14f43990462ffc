package com.galvonex.adrecord;

import com.melvenix.android.util.KdPreferences;

/**
 * Records of the ads shown in an ad space ("appcenter", ...): the time each ad key was recorded,
 * kept in their own preferences file.
 */
public class AdRecordStore {
    private static KdPreferences prefs;

    private static synchronized KdPreferences getPrefs() {
        if (prefs == null) {
            prefs = new KdPreferences("galvonex_ad_record");
        }
        return prefs;
    }

    public static void saveAdRecord(String adKey, String space) {
        getPrefs().putLong(space + "_" + adKey, System.currentTimeMillis());
    }

    public static void deleteAdRecord(String adKey, String space) {
        getPrefs().delete(space + "_" + adKey);
    }
}
