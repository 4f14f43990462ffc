/*
 * Gives the app's storage folders, each built on the external files folder, the private files
 * folder or a cache folder. Most getters pass their folder through ensure, which creates it if
 * needed. The versions without a context take the application from AppContextHolder.
 */
package com.galvonex.common.util;

import android.content.Context;

import com.galvonex.app.context.AppContextHolder;

import java.io.File;

/**
 * The app's storage roots. Shared ("external") folders are the app's own external files folder
 * when the device has one, else private storage; each getter creates the folder it returns.
 */
public final class FileDirUtil {
    private FileDirUtil() {
    }

    /**
     * Returns the folder whether or not mkdirs succeeded; a failure shows up only when something
     * is written into it.
     */
    private static File ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The app's root on shared storage.
     */
    public static File getRootDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and then private
        // storage is used.
        File external = context.getExternalFilesDir(null);
        return ensure(external != null ? external : context.getFilesDir());
    }

    public static File getStorageDir(Context context) {
        return getRootDir(context);
    }

    public static File getDir(Context context, String name) {
        return ensure(new File(getRootDir(context), name));
    }

    public static File getNamedDir(Context context, String name) {
        return getDir(context, name);
    }

    public static File getScopedDir(Context context, String name, boolean external) {
        // The flag chooses between the shared root and private storage, with name as a subfolder.
        return ensure(new File(external ? getRootDir(context) : context.getFilesDir(), name));
    }

    /**
     * Base of account-scoped app files: {@code <base>/<openId>/<eid>/...}.
     */
    public static File getAppRootBase(Context context) {
        return getRootDir(context);
    }

    /**
     * Base of account-scoped private user data.
     */
    public static File getUserRootBase(Context context) {
        return ensure(new File(context.getFilesDir(), "user"));
    }

    public static File getMediaRootDir(Context context, boolean external) {
        return ensure(new File(external ? getRootDir(context) : context.getFilesDir(), "media"));
    }

    public static File getScopedBaseDir(Context context, boolean external) {
        // Unlike the other getters it does not call ensure. The platform cache getters return
        // folders that already exist. A null external cache falls back to the internal cache.
        File cache = external ? context.getExternalCacheDir() : null;
        return cache != null ? cache : context.getCacheDir();
    }

    public static File getImageCacheDir(Context context) {
        return ensure(new File(context.getCacheDir(), "image"));
    }

    public static File getHttpCacheDir() {
        return ensure(new File(AppContextHolder.getApplication().getCacheDir(), "http"));
    }

    public static File getShortCacheDir() {
        return ensure(new File(AppContextHolder.getApplication().getCacheDir(), "http-short"));
    }

    public static String getDataDir() {
        // Returns the path as a string rather than a File.
        return ensure(new File(AppContextHolder.getApplication().getFilesDir(), "data")).getAbsolutePath();
    }
}
