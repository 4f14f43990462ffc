/*
 * Computes a digest of the first certificate the package manager returns for this package, for
 * MD5, SHA1 or SHA256. md5, sha1 and sha256 each pass an algorithm name to digest. digest loads
 * the package info with its signatures, hashes the certificate bytes and formats them. Any failure
 * gives an empty string.
 */
package com.galvonex.common.util;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.galvonex.app.context.AppContextHolder;

import java.security.MessageDigest;

/**
 * Digests of this app's signing certificate, as upper-case hex pairs joined by ':' (the form
 * that keytool prints). Empty when the package carries no signature.
 */
public final class AppSignature {

    private AppSignature() {
    }

    public static String md5() {
        return digest("MD5");
    }

    public static String sha1() {
        return digest("SHA1");
    }

    public static String sha256() {
        return digest("SHA256");
    }

    @SuppressLint("PackageManagerGetSignatures")
    private static String digest(String algorithm) {
        try {
            PackageInfo info = AppContextHolder.getApplication().getPackageManager().getPackageInfo(
                    AppContextHolder.getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // An empty string stands for "no signature", the same as for any failure.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed.
            byte[] hash = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // The mask makes each byte an unsigned value from 0 to 255 before formatting.
                // Example: bytes 0x0A and 0xFF become "0A:FF".
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
