package com.galvonex.config;

import android.content.Context;

import com.galvonex.log.Logger;

import java.io.File;

/**
 * Loads the native libraries that ship in the app's native library directory, once per process, at
 * start-up. A library that fails to load is logged and skipped.
 */
public final class SoLoader {
    private static final String TAG = "SoLoader";
    private static boolean loaded;

    private SoLoader() {
    }

    public static synchronized void init(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        String dir = context.getApplicationInfo().nativeLibraryDir;
        File[] libs = dir == null ? null : new File(dir).listFiles((d, name) -> name.endsWith(".so"));
        if (libs == null) {
            return;
        }
        for (File lib : libs) {
            try {
                System.load(lib.getAbsolutePath());
            } catch (UnsatisfiedLinkError e) {
                Logger.w(TAG, "cannot load " + lib.getName(), e);
            }
        }
    }
}
