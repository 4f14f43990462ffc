/*
 * Wraps one named MMKV store, opened in multi-process mode, with typed readers and writers shared
 * by its subclasses. The id given to the constructor names the store and is kept so callers can
 * compare it, as PrefsManager does when deciding whether to rebuild a store. While mmkv is null,
 * each read returns its fallback (false, 0, null or the given default) and each write does
 * nothing.
 */
package com.melvenix.android.data.prefs;

import com.tencent.mmkv.MMKV;

import java.util.Set;

public class BasePrefs {

    private MMKV mmkv;
    private String mID;

    /**
     * The id both names the MMKV store and is what getId() and getStorageId() return.
     */
    protected BasePrefs(String id) {
        this.mID = id;
        this.mmkv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
    }

    public String getId() {
        return mID;
    }

    public MMKV getMmkv() {
        return mmkv;
    }

    /** The store's name (its MMKV id), as the debug screen shows it. */
    public String getStorageId() {
        // Returns the same id as getId().
        return mID;
    }

    /**
     * The store seen as SharedPreferences: MMKV implements that interface; the JVM stand-in of
     * MMKV does not, and keeps the store in the SharedPreferences file "mmkv." + id instead.
     */
    public android.content.SharedPreferences getPreferences() {
        Object store = mmkv;
        if (store instanceof android.content.SharedPreferences) {
            return (android.content.SharedPreferences) store;
        }
        return com.galvonex.app.context.AppContextHolder.getApplication()
                .getSharedPreferences("mmkv." + mID, android.content.Context.MODE_PRIVATE);
    }

    /**
     * Alias of hasKey().
     */
    public boolean contains(String key) {
        return hasKey(key);
    }

    // *******************  READ  *******************
    public boolean getBoolean(String key) {
        // Reads false when the key is absent or the store is missing.
        return mmkv != null ? mmkv.decodeBool(key) : false;
    }

    public boolean getBoolean(String key, boolean defVal) {
        // With no store this returns defVal, like getInt with a default.
        return mmkv != null ? mmkv.decodeBool(key, defVal) : defVal;
    }

    public int getInt(String key) {
        return mmkv != null ? mmkv.decodeInt(key) : 0;
    }

    public int getInt(String key, int defVal) {
        return mmkv != null ? mmkv.decodeInt(key, defVal) : defVal;
    }

    public long getLong(String key) {
        return mmkv != null ? mmkv.decodeLong(key) : 0;
    }

    public String getString(String key) {
        // No default is passed, so an absent key reads MMKV's default of null, unlike
        // AppPrefs.getStringValue(), which reads "".
        return mmkv != null ? mmkv.decodeString(key) : null;
    }

    public Set<String> getStringSet(String key) {
        // Null when the key is absent.
        return mmkv != null ? mmkv.decodeStringSet(key) : null;
    }

    public boolean hasKey(String key) {
        return mmkv != null ? mmkv.containsKey(key) : false;
    }

    // *******************  WRITE  *******************
    public void putBoolean(String key, boolean val) {
        if (mmkv != null) {
            mmkv.encode(key, val);
        }
    }

    public void putInt(String key, int val) {
        if (mmkv != null) {
            mmkv.encode(key, val);
        }
    }

    public void putLong(String key, long val) {
        if (mmkv != null) {
            mmkv.encode(key, val);
        }
    }

    public void putString(String key, String val) {
        if (mmkv != null) {
            mmkv.encode(key, val);
        }
    }

    public void putStringSet(String key, Set<String> set) {
        if (mmkv != null) {
            // Null removes the key rather than storing an empty set, so getStringSet() reads null
            // afterwards.
            if (set == null) {
                mmkv.remove(key);
            } else {
                mmkv.encode(key, set);
            }
        }
    }

}
