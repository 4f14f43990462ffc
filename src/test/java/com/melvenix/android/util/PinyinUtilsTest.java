/*
 * Checks that PinyinUtils writes names as lower-case pinyin joined together, gives "#" for empty
 * names and sorts names under a letter or "#".
 */
package com.melvenix.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinUtilsTest {

    @Test
    public void chineseNamesBecomeLowerCasePinyinWrittenTogether() {
        assertEquals("zhangsan", PinyinUtils.getPinyin("张三"));
        assertEquals("lvbu", PinyinUtils.toPinyin("吕布"));
        // A leading Latin letter is lower-cased and kept ahead of the pinyin.
        assertEquals("azhang", PinyinUtils.getPinyin("A张"));
        assertEquals("zs", PinyinUtils.getInitials("张三"));
    }

    @Test
    public void emptyNamesGiveTheHashGroupAndSortLettersAreAtoZOrHash() {
        assertEquals("#", PinyinUtils.getPinyin(null));
        assertEquals("#", PinyinUtils.getPinyin("  "));
        assertEquals("L", PinyinUtils.getSortLetter("李四"));
        // A name that starts with digits sorts under "#".
        assertEquals("#", PinyinUtils.getSortLetter("123"));
    }
}
