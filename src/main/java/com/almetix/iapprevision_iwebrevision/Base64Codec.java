package com.almetix.iapprevision_iwebrevision;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Base64 with a given 64-character alphabet (the revision payload format): encoding pads with
 * '=', decoding skips characters that are not in the alphabet (line breaks, padding).
 */
public class Base64Codec {
    private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** The bytes encoded with the alphabet; the text is returned as a string of that charset's characters. */
    public static String encode(byte[] data, String charset, String alphabet) {
        StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b = (data[i] & 0xFF) << 16 | (i + 1 < data.length ? (data[i + 1] & 0xFF) << 8 : 0)
                    | (i + 2 < data.length ? data[i + 2] & 0xFF : 0);
            out.append(alphabet.charAt(b >> 18 & 63)).append(alphabet.charAt(b >> 12 & 63));
            out.append(i + 1 < data.length ? alphabet.charAt(b >> 6 & 63) : '=');
            out.append(i + 2 < data.length ? alphabet.charAt(b & 63) : '=');
        }
        return new String(out.toString().getBytes(Charset.forName(charset)), Charset.forName(charset));
    }

    public static byte[] decode(String text) {
        return decodeWithAlphabet(text, "ISO8859-1", STANDARD);
    }

    /** Decodes the text (read in the charset) with the first 64 characters of the alphabet. */
    public static byte[] decodeWithAlphabet(String text, String charset, String alphabet) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (text == null) {
            return out.toByteArray();
        }
        String digits = alphabet.substring(0, 64);
        int buffer = 0;
        int bits = 0;
        for (char c : new String(text.getBytes(Charset.forName(charset)), Charset.forName(charset)).toCharArray()) {
            int value = c == '=' ? -1 : digits.indexOf(c);
            if (value < 0) {
                continue;
            }
            buffer = buffer << 6 | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write(buffer >> bits & 0xFF);
            }
        }
        return out.toByteArray();
    }
}
