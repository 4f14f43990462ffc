/*
 * Opens the SDK's "downloadpreference" shared preferences file and exposes an editor and string
 * reads. Either constructor overwrites a static field shared by every instance, and edit writes
 * through that field, while getString reopens the file through the SDK application context on each
 * call.
 */
package com.galvonex.downloadsdk.sharepref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galvonex.downloadsdk.DownloadSdk;

public class SharePrefHelper {

    private static SharedPreferences prefs;

    public SharePrefHelper() {
        prefs = defaultPrefs();
    }

    public SharePrefHelper(Context c) {
        prefs = openPrefs(c);
    }

    private SharedPreferences defaultPrefs() {
        return openPrefs(DownloadSdk.getInstance().getApplicationContext());
    }

    private SharedPreferences openPrefs(Context c) {
        if (c == null)
            return null;
        // API 11 and up opens in multi-process mode; older levels fall back to private mode.
        return c.getSharedPreferences(
                "downloadpreference",
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS
                        : Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences ps = defaultPrefs();
        if (ps == null) {
            return defaultValue;
        }
        return ps.getString(key, defaultValue);
    }

}
