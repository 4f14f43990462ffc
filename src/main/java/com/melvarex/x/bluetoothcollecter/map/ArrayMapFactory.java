/*
 * Builds Map instances, preferring the androidx ArrayMap, then the platform ArrayMap on KitKat and
 * later, then a HashMap. It moves to the next choice only when constructing the previous one
 * throws. Callers get back a plain Map, so the concrete type can differ between devices.
 */
package com.melvarex.x.bluetoothcollecter.map;

import android.os.Build;

import androidx.collection.ArrayMap;

import com.melvarex.x.log.SWLog;

import java.util.HashMap;
import java.util.Map;

/**
 * ArrayMap工厂类
 */
public class ArrayMapFactory {
    public ArrayMapFactory() {
    }

    /**
     * 创建ArrayMap对象
     * @return 返回ArrayMap对象
     */
    public static <K, V> Map<K, V> create(Class<K> keyType, Class<V> valueType) {
        // -1 is the value createWithCapacity reads as "use the default ArrayMap constructor".
        return createWithCapacity(keyType, valueType, -1);
    }

    /**
     * 创建指定容量的ArrayMap对象，-1表示默认容量
     * @return ArrayMap对象
     */
    public static <K, V> Map<K, V> createWithCapacity(Class<K> keyType, Class<V> valueType, int capacity) {
        try {
            // The class arguments only fix K and V for the caller; they are not read here.
            return (Map) (capacity != -1 ? new ArrayMap(capacity) : new ArrayMap());
        } catch (Exception e) {
            SWLog.tag("u").i(e, "tryGetArrayMap fail 1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    return (Map) (new android.util.ArrayMap(capacity));
                } catch (Exception fallbackError) {
                    SWLog.tag("u").i(fallbackError, "tryGetArrayMap fail 2");
                    return new HashMap(capacity);
                }
            } else {
                return new HashMap(capacity);
            }
        }
    }
}
