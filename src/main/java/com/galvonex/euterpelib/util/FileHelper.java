package com.galvonex.euterpelib.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/** Files of the voice library, named by directory and file name. */
public class FileHelper {
    public static File getFile(String dirPath, String fileName) {
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        return new File(dirPath, fileName);
    }

    public static File toFile(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    public static boolean exists(String dirPath, String fileName) {
        File file = getFile(dirPath, fileName);
        return file != null && file.isFile();
    }

    /** A new empty file (an old one of the same name is replaced); null when it cannot be made. */
    public static File createFile(String dirPath, String fileName) {
        File file = getFile(dirPath, fileName);
        if (file == null) {
            return null;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        try {
            if (file.exists() && !file.delete()) {
                return null;
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            Logger.error("创建文件失败: " + e);
            return null;
        }
    }

    public static boolean deleteFile(String dirPath, String fileName) {
        File file = getFile(dirPath, fileName);
        return file != null && file.exists() && file.delete();
    }
}
