/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's content, and renders the 16-byte
 * result as 32 upper-case hex characters through toHex.
 */
package com.galvonex.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as upper-case hex strings.
 */
public final class Md5Utils {
    /**
     * Indexed by a 4-bit value from 0 to 15, so each nibble maps to one character.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Md5Utils() {
    }

    /**
     * A fresh digest on each call means concurrent callers never share digest state.
     */
    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard algorithm of the Java platform, so this becomes an unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because bytes are signed and the shift keeps the sign: byte 0xFF
            // is -1, -1 >> 4 is still -1, and masking gives 15, which is 'F'. Byte 0x3C gives
            // "3C".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * MD5 of the UTF-8 bytes; "" for null.
     */
    public static String encryptMD5ToString(String data) {
        return data == null ? "" : toHex(md5().digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * MD5 of a file's content; "" if it cannot be read.
     */
    public static String encryptMD5File2String(File file) {
        // Folders and missing files give "" without opening anything.
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = md5();
            // Reading in 8192-byte chunks keeps memory use flat for large files.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return "";
        }
    }
}
