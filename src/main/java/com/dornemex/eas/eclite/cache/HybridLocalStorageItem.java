/*
 * Gives the key/value table a fixed name and its CREATE statement; the class has no read or write
 * helpers.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 轻应用本地存储：appId 下的键值，即 HybridStorage 表（XTMelvenixProvider 与 HybridStorageDataHelper 读写它）
 */
public class HybridLocalStorageItem extends Store {
    public static final HybridLocalStorageItem DUMY = new HybridLocalStorageItem();

    @Override
    public String getStoreName() {
        return "HybridStorage";
    }

    @Override
    public String getCreateSQL() {
        // No unique index is declared, so one appId may hold several rows with the same key.
        return "CREATE TABLE " + getStoreName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "appId TEXT, key TEXT, value TEXT, valueLength INTEGER)";
    }
}
