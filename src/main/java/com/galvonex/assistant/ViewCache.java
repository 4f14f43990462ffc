/*
 * Process-wide LRU store of up to ten views, keyed by string. The cache is created lazily on the
 * first put or get, and release discards it. The public methods are synchronized on the instance,
 * so they can be called from more than one thread. makeKey builds indexed keys from an id.
 */
package com.galvonex.assistant;

import android.text.TextUtils;
import android.view.View;

import com.dornemex.eas.eclite.cache.LruCache;

public class ViewCache {

    private LruCache<String, View> cache;

    private LruCache<String, View> createCache() {
        if (cache == null) {
            // Every view counts as 1 toward the limit, so the capacity of 10 means ten views,
            // whatever their size.
            cache = new LruCache<String, View>(10) {
                @Override
                protected int sizeOf(String key, View view) {
                    return 1;
                }
            };
        }

        return cache;
    }

    /**
     * An index above zero is appended after "$#$"; zero or a negative index returns the id alone.
     * For example, ("a", 2) gives "a$#$2", and ("a", 0) gives "a".
     */
    public synchronized String makeKey(String id, int i) {
        if (i > 0) {
            return id + "$#$" + i;
        } else {
            return id;
        }
    }

    private static ViewCache instance;
    private static final Object LOCK = new Object();

    /**
     * Double-checked creation under LOCK, so that concurrent first calls build one instance.
     */
    public static ViewCache getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ViewCache();
                }
            }
        }
        return instance;
    }

    public synchronized void put(String key, View view) {
        if (createCache() != null) {
            cache.put(key, view);
        }
    }

    synchronized void release() {
        // Evicts the entries and drops the cache. The next put or get builds a fresh, empty one.
        if (cache != null) {
            cache.evictAll();
            cache = null;
        }
    }

    public synchronized View get(String key) {
        // An empty or null key returns null without a lookup.
        if (createCache() == null || TextUtils.isEmpty(key)) {
            return null;
        }
        return cache.get(key);
    }
}
