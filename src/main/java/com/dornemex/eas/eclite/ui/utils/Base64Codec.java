/*
 * Encodes bytes to standard Base64 text and decodes it back. encodeInto walks the input in 3-byte
 * groups and writes four alphabet characters for each group. It adds a line break after every 15
 * groups and '=' padding for a 1- or 2-byte tail; encode wraps it for a whole array. decodeInto
 * reads 4-character groups and skips whitespace and control characters between groups, and decode
 * collects the decoded bytes in memory.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
    /**
     * Index i holds the character for the 6-bit value i; charToValue is its inverse.
     */
    final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Appends the encoding of len bytes starting at off to buffer, or to a new buffer when buffer
     * is null, and returns that buffer so calls can be chained.
     */
    public static StringBuffer encodeInto(byte[] buf, int off, int len, StringBuffer buffer) {
        if (buffer == null) {
            buffer = new StringBuffer(buf.length * 3 / 2);
        }
        // end is the last index where a whole 3-byte group still starts, so the loop never reads
        // past off + len.
        int end = off + len - 3;
        int i = off;
        int n = 0;
        while (i <= end) {
            // Packs three bytes into a 24-bit value, masking each with 0xff so sign extension
            // cannot set high bits, then emits the value as four 6-bit indices.
            int d = (((buf[i] & 0x0ff) << 16) | ((buf[i + 1] & 0x0ff) << 8) | (buf[i + 2] & 0x0ff));
            buffer.append(ALPHABET[(d >> 18) & 0x3f]);
            buffer.append(ALPHABET[(d >> 12) & 0x3f]);
            buffer.append(ALPHABET[(d >> 6) & 0x3f]);
            buffer.append(ALPHABET[d & 0x3f]);
            i += 3;
            // n counts groups since the last break and reaches 14 on the 15th group, so a CR LF
            // pair follows every 60 output characters.
            if (n++ >= 14) {
                n = 0;
                buffer.append("\r\n");
            }
        }
        // With len = 5, the loop encodes bytes 0 to 2 and stops at i = 3 = 5 - 2, so the last two
        // bytes become three characters plus one '='. One leftover byte becomes two characters
        // plus "==", and no leftover adds nothing.
        if (i == off + len - 2) {
            int d = ((buf[i] & 0x0ff) << 16) | ((buf[i + 1] & 0x0ff) << 8);
            buffer.append(ALPHABET[(d >> 18) & 0x3f]);
            buffer.append(ALPHABET[(d >> 12) & 0x3f]);
            buffer.append(ALPHABET[(d >> 6) & 0x3f]);
            buffer.append("=");
        } else if (i == off + len - 1) {
            int d = ((buf[i] & 0x0ff) << 16);
            buffer.append(ALPHABET[(d >> 18) & 0x3f]);
            buffer.append(ALPHABET[(d >> 12) & 0x3f]);
            buffer.append("==");
        }
        return buffer;
    }

    public static void decodeInto(String base64, OutputStream out) throws IOException {
        int len = base64.length();
        int i = 0;
        while (true) {
            // Skips spaces and control characters, including the line breaks encodeInto inserts,
            // but only before a group starts.
            while (i < len && base64.charAt(i) <= ' ')
                i++;
            if (i == len)
                break;
            // Each group takes four characters starting at i; '=' maps to 0, so padded groups
            // still combine into one 24-bit value.
            int tri = (charToValue(base64.charAt(i)) << 18) + (charToValue(base64.charAt(i + 1)) << 12)
                    + (charToValue(base64.charAt(i + 2)) << 6) + (charToValue(base64.charAt(i + 3)));
            out.write((tri >> 16) & 255);
            // '=' in third place means the group held one byte, and '=' in fourth place means two;
            // either one ends decoding.
            if (base64.charAt(i + 2) == '=')
                break;
            out.write((tri >> 8) & 255);
            if (base64.charAt(i + 3) == '=')
                break;
            out.write(tri & 255);
            i += 4;
        }
    }

    /**
     * Maps a Base64 character to its 6-bit value; any character outside the alphabet and '='
     * throws a RuntimeException, which decodeInto and decode pass on.
     */
    static int charToValue(char c) {
        if (c >= 'A' && c <= 'Z')
            return c - 'A'; // ............'A'...'Z'=0...25
        if (c >= 'a' && c <= 'z')
            return c - 'a' + 26; // ....'a'...'z'=26...51
        if (c >= '0' && c <= '9')
            return c - '0' + 26 + 26; // '0'...'9'=52...61
        if (c == '+')
            return 62; // ...............................=62
        if (c == '/')
            return 63; // ...............................=63
        if (c == '=')
            return 0; // ................................=0
        throw new RuntimeException("unexpected code: " + c);
    }

    /**
     * Decodes into an in-memory stream and returns its bytes; the IOException path becomes an
     * unchecked exception, so callers need no throws clause.
     */
    public static byte[] decode(String base64) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            decodeInto(base64, b);
        } catch (IOException e) {
            // has no IO operation
            throw new RuntimeException();
        }
        return b.toByteArray();
    }

    public static String encode(byte[] buf) {
        // Encodes the whole array into a fresh buffer, line breaks included.
        return encodeInto(buf, 0, buf.length, null).toString();
    }

}
