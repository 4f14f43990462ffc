/*
 * Encodes a string to bytes with the given charset, using the Charset overload on Gingerbread and
 * later and the charset-name overload before it, where an unknown name yields null.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.stream;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBytesCompat {
    public static byte[] getBytes(String value, Charset charset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return value.getBytes(charset);
        } else {
            try {
                return value.getBytes(charset.name());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
