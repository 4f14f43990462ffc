/*
 * Treats a null collection, map or array the same as an empty one, so callers need not check for
 * null first.
 */
package com.galvonex.common.util;

import java.util.Collection;
import java.util.Map;

public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
