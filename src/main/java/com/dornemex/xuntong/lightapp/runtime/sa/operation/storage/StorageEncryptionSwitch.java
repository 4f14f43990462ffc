package com.dornemex.xuntong.lightapp.runtime.sa.operation.storage;

import android.preference.PreferenceManager;

import com.melvenix.android.config.MelvenixApplication;

/**
 * Chooses where pages' storage goes: the file store (on) or the database (off, the default).
 */
public class StorageEncryptionSwitch {

    public static final String KEY = "hybrid_storage_file_store";

    public static boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(MelvenixApplication.getContext()).getBoolean(KEY, false);
    }
}
