/*
 * Static helpers that move between byte arrays and text by treating each byte as one character:
 * bytesToAscii widens bytes, getBytes narrows chars, and parseIntRadix parses digits straight from
 * bytes, using bytesToAscii for its error message.
 */
package com.galvonex.utils.mail;

/**
 * This class provides conversion between an ASCII byte array and
 * other formats.
 */

public class AsciiBytes {

    public static String bytesToAscii(byte[] bytes, int ofs, int cnt) {

        // cnt acts as an end index, not a length: ofs 2 and cnt 5 give 3 chars.
        int n = cnt - ofs;
        char[] cbuf = new char[n];

        for (int i = 0; i < n; i++) {
            // Masking with 0xff maps byte -23 to char 233 instead of a negative value.
            cbuf[i] = (char) (((int) bytes[ofs++]) & 0xff);
        }

        return new String(cbuf);

    }

    public static int parseIntRadix(byte[] s, int low, int end, int radix)
            throws NumberFormatException {
        if (s == null) {
            throw new NumberFormatException("null");
        }


        // Digits are accumulated as a negative number so Integer.MIN_VALUE fits. "-80" in radix 16
        // builds -8, then -128, which is returned as it is; "7f" builds -127, which is negated to
        // 127.
        int result = 0;
        boolean negative = false;
        int i = low;
        int limit;
        int multmin;
        int digit;
    

        if (end > low) {
            if (s[i] == '-') {
                negative = true;
                limit = Integer.MIN_VALUE;
                i++;
            } else {
                limit = -Integer.MAX_VALUE;
            }
            multmin = limit / radix;
            if (i < end) {
                digit = Character.digit((char) s[i++], radix);
                if (digit < 0) {
                    throw new NumberFormatException("illegal number: "
                            + bytesToAscii(s, low, end));
                } else {
                    result = -digit;
                }
            }

            while (i < end) {
                digit = Character.digit((char) s[i++], radix);
                if (digit < 0) {
                    throw new NumberFormatException("illegal number");
                }
                // These checks reject before the multiply and subtract would pass limit, so
                // overflow throws instead of wrapping.
                if (result < multmin) {
                    throw new NumberFormatException("illegal number");
                }
                result *= radix;
                if (result < limit + digit) {
                    throw new NumberFormatException("illegal number");
                }
                result -= digit;
            }
        } else {
            throw new NumberFormatException("illegal number");
        }
        if (negative) {
            if (i > low + 1) {
                return result;
            } else { /* Only got "-" */
                throw new NumberFormatException("illegal number");
            }
        } else {
            return -result;
        }
    }

    public static byte[] getBytes(String input) {
        char chars[] = input.toCharArray();
        int len = chars.length;
        byte[] buf = new byte[len];

        for (int i = 0; i < len; i++) {
            // The cast keeps only the low 8 bits of each char.
            buf[i] = (byte) chars[i];
        }
        return buf;
    }
}
