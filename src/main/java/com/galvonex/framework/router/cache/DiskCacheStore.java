/*
 * Process-wide disk cache of byte arrays, backed by DiskLruCache in a RouteDataDiskCache folder
 * under the app's cache directory. If opening fails in the constructor, diskCache stays null, so
 * put returns false and remove does nothing.
 */
package com.galvonex.framework.router.cache;

import android.content.Context;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DiskCacheStore implements CacheStore {
    private static volatile DiskCacheStore instance;
    private static final Object lock = new Object();

    private DiskLruCache diskCache;

    private DiskCacheStore(Context context) {
        try {
            File cacheDir = getDiskCacheFile(context, "RouteDataDiskCache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // App version 1, one value per key, and a size cap of 1024 × 1024 × 50 = 52,428,800
            // bytes.
            diskCache = DiskLruCache.open(cacheDir, 1, 1, 1024 * 1024 * 50);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File getDiskCacheFile(Context context, String filePath) {
        File cacheFile = null;
        // The external cache is used when storage is mounted or not removable; the null check
        // below covers getExternalCacheDir returning null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheFile = context.getExternalCacheDir();
        } else {
            cacheFile = context.getCacheDir();
        }
        if (cacheFile == null) {
            cacheFile = context.getCacheDir();
        }
        String cachePath = cacheFile.getPath();
        return new File(cachePath + File.separator + filePath);
    }

    private InputStream newInputStream(byte[] bytes) {
        InputStream inputStream = new ByteArrayInputStream(bytes);
        return inputStream;
    }

    /**
     * Double-checked locking on a volatile field; only the context from the first call is used.
     */
    public static DiskCacheStore getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DiskCacheStore(context);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean put(String key, CacheEntry item) {
        if (item == null || diskCache == null) return false;
        byte[] value = item.data;
        OutputStream os = null;
        InputStream reader = null;
        try {
            // Null or empty data is refused with false, so no empty entry is written.
            if (value == null || value.length <= 0) return false;
            DiskLruCache.Editor edit = diskCache.edit(key);
            // DiskLruCache returns null while another edit of the same key is open, and that is
            // reported as false.
            if (edit == null) return false;
            // Index 0 is the only value, since the cache was opened with one value per entry.
            os = edit.newOutputStream(0);
            reader = newInputStream(value);
            int len = -1;
            while ((len = reader.read()) != -1) {
                os.write(len);
            }
            // commit publishes the written value, then flush writes the journal before true is
            // returned.
            edit.commit();
            diskCache.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void remove(String key) {
        if (diskCache == null) return;
        try {
            diskCache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
