/*
 * Builds Map instances for the thread package; Dispatcher2 uses the concurrent variant for its
 * key-to-callback and key-to-listener tables. The Class arguments only fix the generic types and
 * are never read. createArrayMap tries the androidx ArrayMap, then the platform ArrayMap on API 19
 * and up, then HashMap, and logs each failure. A failed first attempt therefore still yields a
 * map.
 */
package com.melvarex.x.thread.maps;

import android.os.Build;

import androidx.collection.ArrayMap;

import com.melvarex.x.log.SWLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapFactory {

    /**
     * Passes -1 as the sentinel for the default constructor.
     */
    public static <K, V> Map<K, V> createArrayMap(Class<K> clsK, Class<V> clsV) {
        return MapFactory.createArrayMap(clsK, clsV, -1);
    }

    public static <K, V> Map<K, V> createArrayMap(Class<K> clsK, Class<V> clsV, int capacity) {
        Map<K, V> map = null;
        try {
            map = capacity != -1 ? new ArrayMap<K, V>(capacity) : new ArrayMap<K, V>();
        } catch (Exception e) {
            SWLog.tag("u").i(e, "tryGetArrayMap fail 1");

            // 回退到系统 ArrayMap（API 19+）或 HashMap
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // A capacity of -1 selects the default size here as well.
                    map = capacity != -1 ? new android.util.ArrayMap<K, V>(capacity) : new android.util.ArrayMap<K, V>();
                } catch (Exception e1) {
                    SWLog.tag("u").i(e1, "tryGetArrayMap fail 2");

                    // This is the last resort after both ArrayMap variants fail, and it handles
                    // the -1 sentinel the same way.
                    map = capacity != -1 ? new HashMap<K, V>(capacity) : new HashMap<K, V>();
                }
            } else {
                map = capacity != -1 ? new HashMap<K, V>(capacity) : new HashMap<K, V>();
            }
        }

        return map;
    }

    public static <K, V> Map<K, V> createConcurrentMap(Class<K> clsK, Class<V> clsV) {
        return MapFactory.createConcurrentMap(clsK, clsV, -1);
    }

    public static <K, V> Map<K, V> createConcurrentMap(Class<K> clsK, Class<V> clsV, int capacity) {
        // There is no fallback here; a negative capacity other than -1 makes the ConcurrentHashMap
        // constructor throw.
        Map<K, V> map = capacity != -1 ? new ConcurrentHashMap<K, V>(capacity) : new ConcurrentHashMap<K, V>();
        return map;
    }
}
