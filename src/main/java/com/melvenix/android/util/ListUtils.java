package com.melvenix.android.util;

import java.util.Collection;
import java.util.List;

/**
 * Small list helpers.
 */
public class ListUtils {

    public interface Predicate<T> {
        boolean test(T item);
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** Index of the first item the predicate accepts, -1 when none does (or the list is null). */
    public static <T> int indexOf(List<T> list, Predicate<? super T> predicate) {
        if (list == null || predicate == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (predicate.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
