/*
 * Stores boolean ad flags in a KdPreferences store named "melvenix_common_ad", created on first
 * use; unset flags read false, and clear() resets BaseViewHelper's instance before committing an
 * empty store.
 */
package com.melvenix.android.data.prefs;

import com.melvenix.android.ui.baseview.impl.BaseViewHelper;
import com.melvenix.android.util.KdPreferences;

public class AdPrefs {
    private static KdPreferences prefs;

    private static KdPreferences getPrefs() {
        if (prefs == null) {
            prefs = new KdPreferences("melvenix_common_ad");
        }
        return prefs;
    }

    public static void setAdFlag(String key, boolean flag) {
        getPrefs().putBoolean(key, flag);
    }

    public static boolean isAdFlagSet(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public static void clear() {
        BaseViewHelper.resetInstance();
        // 只删除广告部分
        getPrefs().getEditor().clear().commit();
    }
}
