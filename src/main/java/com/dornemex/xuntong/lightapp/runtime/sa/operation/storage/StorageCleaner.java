/*
 * Keeps one SecureStorage per user-and-app folder in a process-wide singleton, so repeated calls
 * for a folder share one DiskLruCache; both methods are synchronized on that singleton.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens and clears the file stores of the pages, one per user (eid) and app.
 */
public class StorageCleaner {

    /** The same 100 MiB quota as the plain store. */
    private static final long MAX_SIZE = 100L * 1024 * 1024;

    private static final StorageCleaner INSTANCE = new StorageCleaner();

    /**
     * Keyed by folder path, e.g. eid "e1" and appId "a2" give <filesDir>/hybrid_storage/e1/a2.
     */
    private final Map<String, SecureStorage> open = new HashMap<>();

    public static StorageCleaner getInstance() {
        return INSTANCE;
    }

    private static File dir(Context context, String eid, String appId) {
        return new File(context.getFilesDir(), "hybrid_storage" + File.separator + eid + File.separator + appId);
    }

    public synchronized SecureStorage getStorage(Context context, String eid, String appId) throws IOException {
        File dir = dir(context, eid, appId);
        SecureStorage storage = open.get(dir.getPath());
        if (storage == null) {
            storage = new SecureStorage(dir, MAX_SIZE);
            open.put(dir.getPath(), storage);
        }
        return storage;
    }

    public synchronized void clear(Context context, String eid, String appId) throws IOException {
        // Opens the store first if needed, since deletion goes through DiskLruCache; the map entry
        // is dropped afterwards so the next getStorage builds a fresh cache. If delete throws, the
        // entry stays.
        getStorage(context, eid, appId).delete();
        open.remove(dir(context, eid, appId).getPath());
    }
}
