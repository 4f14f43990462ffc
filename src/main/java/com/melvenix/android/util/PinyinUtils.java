package com.melvenix.android.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.Locale;

/**
 * Names to pinyin for sorting and searching contacts: every Chinese character becomes its
 * (first) pinyin syllable without tone, lower case, written together; other characters are
 * kept, lower-cased. Example: "张三A" gives "zhangsana".
 *
 * <p>Callers take the first letter of the result, so an empty or null name gives "#" (the
 * group of names that do not start with A-Z) rather than "".
 */
public final class PinyinUtils {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinyinUtils() {
    }

    public static String getPinyin(String name) {
        if (name == null) {
            return "#";
        }
        String trimmed = name.trim();
        if (trimmed.length() == 0) {
            return "#";
        }
        StringBuilder sb = new StringBuilder(trimmed.length() * 4);
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            String syllable = toSyllable(c);
            if (syllable != null) {
                sb.append(syllable);
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    public static String toPinyin(String name) {
        return getPinyin(name);
    }

    /** The first letters of each syllable, e.g. "张三" gives "zs". */
    public static String getInitials(String name) {
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        StringBuilder sb = new StringBuilder();
        String trimmed = name.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            String syllable = toSyllable(c);
            if (syllable != null && syllable.length() > 0) {
                sb.append(syllable.charAt(0));
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /** "A".."Z" for the first letter of the name's pinyin, otherwise "#". */
    public static String getSortLetter(String name) {
        String pinyin = getPinyin(name);
        String first = pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
        return first.matches("[A-Z]") ? first : "#";
    }

    private static String toSyllable(char c) {
        if (c < 0x3400) {
            return null;
        }
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (all != null && all.length > 0 && all[0] != null) {
                return all[0];
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
