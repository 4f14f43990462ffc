/*
 * Copies a map into a new map of the same family, so an ordered or concurrent source stays ordered
 * or concurrent in the copy. isNullOrEmpty is the guard checked before any copy is made.
 */
package com.melvarex.x.bluetoothcollecter.map;

import android.util.ArrayMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map工具类
 */
public class MapUtils {
    // 私有化
    private MapUtils() {

    }

    /**
     * 复制对象
     * @return 复制的对象
     */
    public static <K, V> Map<K, V> copyMap(Map<K, V> sourceMap) {
        // A null or empty source is handed back as the same instance, not a copy, so in that case
        // callers must not assume the result is independent of the argument.
        if (isNullOrEmpty(sourceMap)) {
            return sourceMap;
        } else {
            Object mappedCopy;
            // Each branch presizes the new map to the source size. Any type not matched here, such
            // as a TreeMap, becomes a HashMap and loses its ordering.
            if (sourceMap instanceof LinkedHashMap) {
                mappedCopy = new LinkedHashMap(sourceMap.size());
            } else if (sourceMap instanceof ConcurrentHashMap) {
                mappedCopy = new ConcurrentHashMap(sourceMap.size());
            } else if (sourceMap instanceof ArrayMap) {
                mappedCopy = new ArrayMap(sourceMap.size());
            } else if (sourceMap instanceof androidx.collection.ArrayMap) {
                mappedCopy = new androidx.collection.ArrayMap(sourceMap.size());
            } else {
                mappedCopy = new HashMap(sourceMap.size());
            }

            ((Map) mappedCopy).putAll(sourceMap);
            return (Map<K, V>) mappedCopy;
        }
    }

    /**
     * 判断对象是否为空
     * @return 为null或为空返回true；否则返回false
     */
    public static <K, V> boolean isNullOrEmpty(Map<K, V> map) {
        return map == null || map.isEmpty();
    }
}
