/*
 * Keeps two values in one private SharedPreferences file: the time external contacts last changed
 * and the number of pending friend requests. One lazily created instance serves both the instance
 * methods and the static ones, which reach it through the application from AppContextHolder.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvonex.app.context.AppContextHolder;

/**
 * What the server last said about my external contacts: when they last changed and how many
 * friend requests wait.
 */
public class ExtContactCache {

    private static final String PREFS = "ext_contact_cache";
    private static ExtContactCache instance;

    private final SharedPreferences prefs;

    private ExtContactCache(Context context) {
        // Only the application context opens the file, whichever context the caller passed.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; once it exists, the
     * context argument is ignored.
     */
    public static synchronized ExtContactCache getInstance(Context context) {
        if (instance == null) {
            instance = new ExtContactCache(context);
        }
        return instance;
    }

    public void setUpdateTime(String updateTime) {
        prefs.edit().putString("updateTime", updateTime).apply();
    }

    public String getUpdateTime() {
        // Returns an empty string when no time has been stored yet.
        return prefs.getString("updateTime", "");
    }

    public static void setApplyChangeNumber(int number) {
        getInstance(AppContextHolder.getApplication()).prefs.edit().putInt("applyChangeNumber", number).apply();
    }

    public static int getApplyChangeNumber() {
        // Returns 0 when no count has been stored yet.
        return getInstance(AppContextHolder.getApplication()).prefs.getInt("applyChangeNumber", 0);
    }
}
