/*
 * MD5 helpers: getMD5 hashes a whole file into a hex string, and isSameHex compares two hex
 * strings by numeric value.
 */
package com.galvonex.downloadsdk.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileChecksum {

    public static boolean isSameHex(String os, String ns) {
        if (TextUtils.isEmpty(os) || TextUtils.isEmpty(ns))
            return false;
        // Parsing as base-16 numbers ignores case and leading zeros, so "0a" equals "A"; a non-hex
        // string throws NumberFormatException, which is not caught here.
        BigInteger ons = new BigInteger(os, 16);
        BigInteger nns = new BigInteger(ns, 16);
        return ons.compareTo(nns) == 0;
    }

    public static String getMD5(File file) {
        String checksum = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            // Signum 1 keeps the value positive; toString(16) drops leading zeros, so a digest
            // starting with zero bytes gives fewer than 32 characters, which isSameHex tolerates.
            checksum = bi.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the file can't be opened, mapped or hashed.
        return checksum;
    }

}
