/*
 * Static helpers that build Map instances from key and value Class arguments; those arguments only
 * fix the generic types and are never read. The array-map path logs each failed constructor under
 * tag "u" before trying the next one. The concurrent path builds a ConcurrentHashMap directly. In
 * both paths a capacity of -1 picks the no-argument constructor, and any other value is passed on
 * as the initial capacity.
 */
package com.melvarex.x.collect2.cache;

import android.os.Build;

import androidx.collection.ArrayMap;

import com.melvarex.x.log.SWLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapFactory {

    /**
     * Delegates with -1, so the default-sized ArrayMap constructor is used.
     */
    public static <K, V> Map<K, V> createArrayMap(final Class<K> clsK, final Class<V> clsV) {
        return MapFactory.createArrayMap(clsK, clsV, -1);
    }

    /**
     * Falls back from the androidx ArrayMap to the platform ArrayMap, then to HashMap, so a map is
     * always returned. A capacity of -1 selects the default size on every attempt.
     */
    public static <K, V> Map<K, V> createArrayMap(final Class<K> clsK, final Class<V> clsV, final int capacity) {
        Map<K, V> map = null;
        try {
            map = capacity != -1 ? new ArrayMap<K, V>(capacity) : new ArrayMap<K, V>();
        } catch (final Exception e) {
            SWLog.tag("u").i(e, "tryGetArrayMap fail 1");

            // 回退到系统 ArrayMap（API 19+）或 HashMap
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    map = capacity != -1 ? new android.util.ArrayMap<K, V>(capacity) : new android.util.ArrayMap<K, V>();
                } catch (final Exception e1) {
                    SWLog.tag("u").i(e1, "tryGetArrayMap fail 2");

                    map = capacity != -1 ? new HashMap<K, V>(capacity) : new HashMap<K, V>();
                }
            } else {
                map = capacity != -1 ? new HashMap<K, V>(capacity) : new HashMap<K, V>();
            }
        }

        return map;
    }

    /**
     * Delegates with -1, so the ConcurrentHashMap gets its default initial size.
     */
    public static <K, V> Map<K, V> createConcurrentMap(final Class<K> clsK, final Class<V> clsV) {
        return MapFactory.createConcurrentMap(clsK, clsV, -1);
    }

    public static <K, V> Map<K, V> createConcurrentMap(final Class<K> clsK, final Class<V> clsV, final int capacity) {
        // There is no fallback here, so a negative capacity other than -1 makes the
        // ConcurrentHashMap constructor throw IllegalArgumentException to the caller.
        final Map<K, V> map = capacity != -1 ? new ConcurrentHashMap<K, V>(capacity) : new ConcurrentHashMap<K, V>();
        return map;
    }
}
