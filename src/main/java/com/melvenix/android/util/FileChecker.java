/*
 * Resolves the app's storage directories when the class loads, and offers MD5 helpers and file
 * checks. The static block fills voiceDir and appDir through initDirs, then cacheDir and
 * RESOURCE_DIR from the storage directory, so these fields are set before any method runs. Each
 * stored path ends with the separator. A file is hashed by streaming it into MessageDigest and is
 * shown as uppercase hex; a string is hashed in memory and shown in base 36. isFileValid chains
 * the existence check and the MD5 comparison.
 */
package com.melvenix.android.util;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.common.util.FileDirUtil;
import com.galvonex.utils.MediaFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class FileChecker {
    public static String voiceDir = null;
    public static String appDir = null;
    public static String cacheDir = null;
    /**
     * Where web resources shared by all light apps are kept (under cacheDir).
     */
    public static String RESOURCE_DIR = null;
    static {
        // initDirs also creates the Voices folder under storage if it is missing.
        initDirs();
        cacheDir = FileDirUtil
                .getStorageDir(ResourceUtils.getContext())
                .getAbsolutePath() + File.separator;
        // RESOURCE_DIR is built from cacheDir, so it must follow it; for example "/s/" gives
        // "/s/resource/".
        RESOURCE_DIR = cacheDir + "resource" + File.separator;
    }

    /**
     * This is public, so it can be called again to recompute voiceDir and appDir; cacheDir and
     * RESOURCE_DIR are not recomputed.
     */
    public static void initDirs() {
        voiceDir = getDirPath("Voices");
        appDir = MediaFileUtils
                .getLocalFileDirPath(MelvenixApplication.getContext());
    }

    public static boolean isFileMd5Equal(String filename, String MD5) {
        String encodedMessageDigest = getFileMd5(filename);
        // The comparison ignores case because bytesToHex returns upper case. A missing or
        // unreadable file gives "", which matches only an empty expected value.
        return StringUtils.equalsIgnoreCase(encodedMessageDigest, MD5);
    }

    private static String bytesToHex(final byte[] data) {
        String md5Value = "";
        for (int i = 0; i < data.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero. Byte
            // 0x0A gives 0x10A, then "10a", then "0a". Byte -1 is masked to 255, then 0x1FF, then
            // "ff".
            String hex = Integer.toString((data[i] & 0xFF) + 0x100, 16)
                    .substring(1);
            md5Value += hex;
        }
        return md5Value.toUpperCase();
    }

    /**
     * md5摘要
     */
    private static byte[] getMD5(final byte[] data) {
        byte[] result = null;
        try {
            // If MD5 is unavailable, the exception is printed and null is returned.
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            result = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the named subfolder under the storage directory when needed and returns its absolute
     * path with a trailing separator.
     */
    static String getDirPath(String name) {
        return DirectoryCreator.createDir(ResourceUtils.getContext(),
                name).getAbsolutePath() + File.separator;
    }

    private static class DirectoryCreator {

        /**
         * 在存储目录下创建子目录
         *
         * @return 创建好的目录
         */
        private static File createDir(Context context, String dirName) {
            File sdcardDir = new File(FileDirUtil.getStorageDir(context),
                    dirName);
            if (!sdcardDir.exists()) {
                sdcardDir.mkdirs();
            }
            return sdcardDir;
        }

    }

    /**
     * 根据字符串的md5生成36进制字符串
     */
    public static String getMd5Key(String str) {
        byte[] encryption = getMD5(str.getBytes());
        // BigInteger reads the digest as a signed two's-complement number, so abs() removes the
        // sign. The base-36 result uses 0-9 and a-z, drops leading zero digits and has no fixed
        // length.
        BigInteger bigInteger = new BigInteger(encryption);
        bigInteger = bigInteger.abs();
        return bigInteger.toString(36);
    }

    public static String md5Base36(String str) {
        return getMd5Key(str);
    }

    /**
     * The file exists and its MD5 is the given one.
     */
    public static boolean isFileValid(String filePath, String md5) {
        return filePath != null && fileExists(filePath) && isFileMd5Equal(filePath, md5);
    }

    /** A path to an existing, non-empty file. */
    public static boolean isValidFile(String filePath) {
        // This is stricter than fileExists: it needs a regular file longer than zero bytes, so
        // directories and empty files fail.
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile() && file.length() > 0;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static String getFileMd5(String fullFileName) {
        File file = new File(fullFileName);
        boolean exists = file.exists();
        if (!exists) {
            return "";
        }

        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int numRead = 0;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The loop reads 1024-byte chunks until read returns -1; only positive counts are fed
            // to the digest.
            while (numRead != -1) {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    md5.update(buffer, 0, numRead);
                }
            }
            byte[] digest = md5.digest();
            return bytesToHex(digest);
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return "";
    }

    public static String getFileExtension(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            // The last dot must exist and must not be the final character. "a.tar.gz" gives "gz",
            // "name." gives null, and ".rc" gives "rc" because a dot at index 0 passes.
            if (dot > -1 && (dot < filename.length() - 1)) {
                return filename.substring(dot + 1);
            }
        }
        return null;
    }
}
