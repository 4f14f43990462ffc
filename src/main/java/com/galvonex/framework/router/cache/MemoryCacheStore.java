/*
 * In-memory LRU cache of entries, weighed by their byte length against a tenth of the maximum
 * heap.
 */
package com.galvonex.framework.router.cache;

import android.util.LruCache;

class MemoryCacheStore implements CacheStore {
    private static MemoryCacheStore instance;
    private static final Object lock = new Object();

    private LruCache<String, CacheStore.CacheEntry> cache;

    private MemoryCacheStore() {
        // With a 256 MB heap limit this gives 26,843,545 bytes.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 10);
        cache = new LruCache<String, CacheStore.CacheEntry>(maxSize) {
            protected int weigh(String key, CacheEntry item) {
                return entrySize(item);
            }

            @Override
            protected int sizeOf(String key, CacheEntry value) {
                return weigh(key, value);
            }
        };
    }

    /**
     * Data length plus 9, so a 1000-byte entry weighs 1009; data must be non-null or this throws.
     */
    private int entrySize(CacheEntry entry) {
        return entry.data.length + 8 + (1);
    }

    public static MemoryCacheStore getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MemoryCacheStore();
                }
            }
        }
        return instance;
    }


    /**
     * Returns true only when an entry under the key was replaced, and false for a new key.
     */
    @Override
    public boolean put(String key, CacheEntry item) {
        CacheEntry oldEntry = cache.put(key, item);
        return oldEntry != null;
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }
}
