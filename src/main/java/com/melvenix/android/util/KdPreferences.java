/*
 * Keeps one SharedPreferences file, opened in private mode through the app context the first time
 * any method needs it and reused after that, so building a store touches no file. Every read and
 * write goes through prefs(), and each put or delete uses its own editor.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file (one per user, per team, for ads). The *Value forms read with a
 * type default (false, 0, "") and write at once; getEditor() groups several writes.
 */
public class KdPreferences {
    /**
     * The file name given to getSharedPreferences; stores built with the same name read and write
     * the same file.
     */
    private final String name;
    /**
     * Null until prefs() first runs.
     */
    private SharedPreferences prefs;

    public KdPreferences(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = ResourceUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Changes made on this editor are saved only when the caller calls apply() or commit() on it.
     */
    public SharedPreferences.Editor getEditor() {
        return prefs().edit();
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public void delete(String key) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after already sees the key removed.
        prefs().edit().remove(key).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public boolean getBooleanValue(String key) {
        return getBoolean(key, false);
    }

    public boolean getBooleanValue(String key, boolean def) {
        return getBoolean(key, def);
    }

    public int getIntValue(String key) {
        return prefs().getInt(key, 0);
    }

    public int getIntValue(String key, int def) {
        return prefs().getInt(key, def);
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException, so each key must
     * keep one type.
     */
    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public long getLongValue(String key) {
        return getLong(key, 0);
    }

    public long getLongValue(String key, long def) {
        return getLong(key, def);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public String getStringValue(String key) {
        return getString(key, "");
    }

    public String getStringValue(String key, String def) {
        return getString(key, def);
    }

    /**
     * Each put schedules its own write to disk, so many puts in a row cost one write each.
     */
    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putBooleanValue(String key, boolean value) {
        putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putIntValue(String key, int value) {
        putInt(key, value);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putLongValue(String key, long value) {
        putLong(key, value);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putStringValue(String key, String value) {
        putString(key, value);
    }
}
