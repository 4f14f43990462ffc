/*
 * Checks that ListUtils.indexOf gives the first matching index or -1, and that isEmpty is true for
 * null as well as for an empty list.
 */
package com.melvenix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ListUtilsTest {

    @Test
    public void indexOfFindsTheFirstMatchAndEmptinessCoversNull() {
        List<String> channels = Arrays.asList("XiaoMi", "HuaWei", "GalvoNex", "HuaWei");
        // "HuaWei" sits at 1 and 3; the first, 1, is returned.
        assertEquals(1, ListUtils.indexOf(channels, new ListUtils.Predicate<String>() {
            @Override
            public boolean test(String item) {
                return item.startsWith("Hua");
            }
        }));
        assertEquals(-1, ListUtils.indexOf(channels, item -> item.isEmpty()));
        // A null list gives -1 even with a predicate that matches everything.
        assertEquals(-1, ListUtils.indexOf(null, item -> true));
        assertTrue(ListUtils.isEmpty(null));
        assertTrue(ListUtils.isEmpty(Collections.emptyList()));
        assertFalse(ListUtils.isEmpty(channels));
    }
}
