package com.galvonex.contact.utils;

/**
 * Display length of a text: a full-width or Chinese character counts 2, a single-byte one 1, so
 * "ab中" is 4 long. A null text is 0 long.
 */
public class TextLengthUtils {

    public static int getLength(String text) {
        int length = 0;
        if (text == null) {
            return 0;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0x0391 && c <= 0xFFE5) {
                length += 2;
            } else if (c <= 255) {
                length++;
            }
        }
        return length;
    }
}
