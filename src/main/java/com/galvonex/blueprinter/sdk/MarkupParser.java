/*
 * Splits markup text into tokens: a fixed set of tags, each mapped to a numeric type, and the
 * plain text between them as type 0. PrintTreeBuilder consumes the list in order.
 */
package com.galvonex.blueprinter.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkupParser {

    /**
     * Line break is 1, opening tags are even and closing tags odd. -1 is returned for anything
     * else, which the pattern never matches.
     */
    private int tagType(String str) {
        switch (str) {
            case "<BR>":
                return 1;
            case "<C>":
                return 2;
            case "</C>":
                return 3;
            case "<R>":
                return 4;
            case "</R>":
                return 5;
            case "<B>":
                return 6;
            case "</B>":
                return 7;
            case "<F>":
                return 8;
            case "</F>":
                return 9;
            case "<QR>":
                return 12;
            case "</QR>":
                return 13;
            case "<PLUGIN>":
                return 14;
            case "</PLUGIN>":
                return 15;
        }
        return -1;
    }

    public List<MarkupToken> parseMarkup(String str) {
        List<MarkupToken> list = new ArrayList<MarkupToken>();
        int start = 0;
        // Matching is exact and case-sensitive, so <br> or a tag with attributes stays plain text.
        Pattern pattern = Pattern.compile("<BR>|<C>|</C>|<R>|</R>|<B>|</B>|<F>|</F>|<QR>|</QR>|<PLUGIN>|</PLUGIN>");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            if (start != matcher.start()) {
                // 0: 普通文本
                list.add(new MarkupToken(0, str.substring(start, matcher.start())));
            }
            String matchContent = matcher.group();
            list.add(new MarkupToken(tagType(matchContent), matchContent));
            start = matcher.end();
        }
        // For "a<B>b</B>" the tokens are text "a", 6, text "b", 7; an empty string gives an empty
        // list.
        if (start < str.length()) {
            list.add(new MarkupToken(0, str.substring(start, str.length())));
        }
        return list;
    }

}
