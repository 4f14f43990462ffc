package com.galvonex.common.util;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.galvonex.app.context.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers. Deleting a folder deletes everything below it.
 */
public final class FileUtils2 {
    private FileUtils2() {
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Deletes a file or a whole folder; true when nothing is left at the path.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean deleteFile(String path) {
        return TextUtils.isEmpty(path) || deleteFile(new File(path));
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    public static boolean deletePath(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDirectory(String path) {
        return deleteFile(path);
    }

    /**
     * Empties a folder, and removes the folder itself too when deleteSelf is true.
     */
    public static boolean deleteFolder(File folder, boolean deleteSelf) {
        if (deleteSelf) {
            return deleteFile(folder);
        }
        boolean ok = true;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= deleteFile(child);
            }
        }
        return ok;
    }

    public static boolean copyFile(File from, File to) {
        if (from == null || !from.isFile() || to == null) {
            return false;
        }
        try {
            return writeFileFromIS(to, new FileInputStream(from));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the stream to the file (creating its folder) and closes the stream.
     */
    public static boolean writeFileFromIS(File to, InputStream input) {
        if (to == null || input == null) {
            return false;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = input; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String from, String to) {
        return !TextUtils.isEmpty(from) && !TextUtils.isEmpty(to) && copyFile(new File(from), new File(to));
    }

    /**
     * Size in bytes of a file, or of everything below a folder; 0 if absent.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : getFileSize(new File(path));
    }

    public static long getLastModified(File file) {
        return file == null ? 0 : file.lastModified();
    }

    public static long getLastModified(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).lastModified();
    }

    /**
     * Bytes in the largest fitting unit, e.g. 1536 gives "1.5KB".
     */
    public static String formatFileSize(long bytes) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * The part after the last dot of the name, without the dot; "" when there is none.
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileExt(String name) {
        return getFileExtension(name);
    }

    public static String getFileSuffix(String path) {
        return getFileExtension(path);
    }

    public static String getExtension(File file) {
        return file == null ? "" : getFileExtension(file.getName());
    }

    /**
     * Asks the media scanner to index the file, so galleries show it.
     */
    public static void refreshMediaIndex(String path) {
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
            AppContextHolder.getApplication().sendBroadcast(intent);
        }
    }

    /**
     * Whether a recorded file lies outside the shared storage, so it must be copied out before
     * others can see it.
     */
    public static boolean needsExport(String path) {
        if (!exists(path)) {
            return false;
        }
        File shared = Environment.getExternalStorageDirectory();
        File appExternal = AppContextHolder.getApplication().getExternalFilesDir(null);
        String abs = new File(path).getAbsolutePath();
        boolean inShared = shared != null && abs.startsWith(shared.getAbsolutePath());
        boolean inAppExternal = appExternal != null && abs.startsWith(appExternal.getAbsolutePath());
        return !inShared || inAppExternal;
    }

    /**
     * Duration of a video file in milliseconds; 0 if it cannot be read.
     */
    private static long getVideoDurationMillis(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Duration of a video file in whole seconds; 0 if it cannot be read.
     */
    public static long getVideoDuration(String path) {
        return getVideoDurationMillis(path) / 1000;
    }

    public static long getVideoDurationSeconds(String path) {
        return getVideoDuration(path);
    }
}
