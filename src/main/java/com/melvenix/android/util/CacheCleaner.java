/*
 * Empties the app's storage: internal and external caches, the databases and shared_prefs folders
 * under the data directory, the files directory and any extra paths. Each location goes through a
 * walk that deletes files but leaves directories in place. For shared_prefs, each preference set
 * is cleared through the Context before its file goes, so the in-memory SharedPreferences is
 * emptied too. Null or missing locations are skipped, and delete failures are ignored.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheCleaner {

    /**
     * With isPrefs set, each top-level file name minus a trailing .xml is used as a preference
     * name (settings.xml becomes settings), and that set is cleared and committed before the file
     * is deleted. Exceptions there are swallowed so the delete still runs. Subdirectories go to
     * deleteRecursively without the prefs step.
     */
    private static void clearDirectoryWithPrefs(Context context, File file, boolean isPrefs) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (child.isFile()) {
                    if (isPrefs) {
                        try {
                            String sharedPrefsFile = child.getName();
                            if (sharedPrefsFile.endsWith(".xml")) {
                                sharedPrefsFile = sharedPrefsFile.substring(0, sharedPrefsFile.length() - 4);
                            }
                            context.getSharedPreferences(sharedPrefsFile, Context.MODE_PRIVATE).edit().clear().commit();
                        } catch (Exception e) {}
                    }
                    child.delete();
                } else {
                    deleteRecursively(child);
                }
            }
            return;
        }
        file.delete();
    }

    public static void clearAllCaches(Context context, String... paths) {
        clearInternalCache(context);
        clearExternalCache(context);
        clearDatabases(context);
        clearSharedPrefs(context);
        clearFilesDir(context);
        for (String path : paths) {
            clearPath(path);
        }
    }

    public static void clearInternalCache(Context context) {
        deleteRecursively(context.getCacheDir());
    }

    public static void clearDatabases(Context context) {
        // The databases and shared_prefs paths are built under the app's data directory,
        // rather than taken from a Context directory call.
        deleteRecursively(new File(context.getApplicationInfo().dataDir, "databases"));
    }

    public static void clearSharedPrefs(Context context) {
        clearDirectoryWithPrefs(context,new File(context.getApplicationInfo().dataDir, "shared_prefs"),true);
    }

    public static void clearFilesDir(Context context) {
        deleteRecursively(context.getFilesDir());
    }

    public static void clearExternalCache(Context context) {
        // The literal equals Environment.MEDIA_MOUNTED; getExternalCacheDir may still return null,
        // which deleteRecursively skips.
        if (Environment.getExternalStorageState().equals("mounted")) {
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    public static void clearPath(String path) {
        deleteRecursively(new File(path));
    }

    /**
     * Files at every depth are deleted, but no directory is removed, including the given one, so
     * an empty folder tree remains. A plain file is deleted directly, and a directory whose
     * listFiles returns null is left alone.
     */
    private static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (child.isFile()) {
                    child.delete();
                } else {
                    deleteRecursively(child);
                }
            }
            return;
        }
        file.delete();
    }
}
