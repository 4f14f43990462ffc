package com.melvenix.android.util;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;
import java.util.TreeSet;

/**
 * The letters of the side index of a person list: the first letters (A-Z) that the people's
 * names start with, in order, and "#" last when some name starts with something else.
 */
public class IndexTagUtils {

    public static String buildIndexTag(List<PersonDetail> persons) {
        if (persons == null || persons.isEmpty()) {
            return "";
        }
        TreeSet<Character> letters = new TreeSet<Character>();
        boolean other = false;
        for (PersonDetail p : persons) {
            if (p == null) {
                continue;
            }
            String letter = !TextUtils.isEmpty(p.sortLetter) ? p.sortLetter.substring(0, 1).toUpperCase()
                    : PinyinUtils.getSortLetter(!TextUtils.isEmpty(p.pinyin) ? p.pinyin : p.name);
            char c = letter.charAt(0);
            if (c >= 'A' && c <= 'Z') {
                letters.add(c);
            } else {
                other = true;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Character c : letters) {
            sb.append(c);
        }
        if (other) {
            sb.append('#');
        }
        return sb.toString();
    }
}
