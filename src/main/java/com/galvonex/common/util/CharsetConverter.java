package com.galvonex.common.util;

import java.io.UnsupportedEncodingException;

/**
 * Re-reads text whose bytes were decoded with the wrong charset: the text is turned back into
 * bytes with {@code from} and decoded again with {@code to}.
 */
public class CharsetConverter {

    public String convert(String text, String from, String to) throws UnsupportedEncodingException {
        if (text == null) {
            return null;
        }
        return new String(text.getBytes(from), to);
    }
}
