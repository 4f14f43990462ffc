package com.dornemex.eas.eclite.cache;

/**
 * The in-memory caches' LRU map: android.util.LruCache counting entries.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
