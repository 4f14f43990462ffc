/*
 * Wraps a DiskLruCache that holds one value per entry, hashing page keys into cache keys and
 * aborting failed writes. Instances come from StorageCleaner, since the constructor and delete are
 * package-private.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.storage;

import com.galvonex.common.util.Md5Utils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * A page's file store: one DiskLruCache folder per user and app. Page keys are free text, so each
 * is kept under its MD5.
 */
public class SecureStorage {

    private final DiskLruCache cache;

    SecureStorage(File dir, long maxSize) throws IOException {
        // Version 1 and one value per entry, so index 0 is the only valid index for set and
        // getString.
        cache = DiskLruCache.open(dir, 1, 1, maxSize);
    }

    private static String fileKey(String key) {
        // Lowercased because DiskLruCache accepts only lowercase letters, digits, '_' and '-' in
        // keys.
        return Md5Utils.encryptMD5ToString(key).toLowerCase();
    }

    public StorageEditor edit(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(fileKey(key));
        // DiskLruCache gives null while another edit of the same entry is open, so callers must
        // handle a null editor.
        return editor == null ? null : new StorageEditor(editor);
    }

    public StorageValue get(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(fileKey(key));
        // Null when the key has no readable entry.
        return snapshot == null ? null : new StorageValue(snapshot);
    }

    public boolean remove(String key) throws IOException {
        return cache.remove(fileKey(key));
    }

    void delete() throws IOException {
        cache.delete();
    }

    public static class StorageEditor {
        private final DiskLruCache.Editor editor;

        StorageEditor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public void set(int index, String value) throws IOException {
            try {
                editor.set(index, value);
            } catch (IOException e) {
                // Aborting releases the entry so a later edit can open it; the caller should not
                // commit afterwards.
                editor.abort();
                throw e;
            }
        }

        public void commit() throws IOException {
            editor.commit();
        }
    }

    public static class StorageValue {
        private final DiskLruCache.Snapshot snapshot;

        StorageValue(DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public String getString(int index) throws IOException {
            try {
                // The snapshot is closed after this read, so each StorageValue serves one
                // getString.
                return snapshot.getString(index);
            } finally {
                snapshot.close();
            }
        }
    }
}
