/*
 * Reads the application's manifest meta-data and creates an instance of each class whose meta-data
 * key maps to the exact string value "YZJProvider". getProviders fetches ApplicationInfo with
 * GET_META_DATA and scans every key. It passes each matching key to instantiateProvider, which
 * loads the class by name, calls its no-argument constructor and checks that the result implements
 * IYzjProvider. A failure for one entry is logged and that entry is skipped. The returned list
 * therefore holds only the providers that were built, in whatever order the meta-data key set
 * yields them.
 */
package com.galvonex.android.service.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ManifestParser {

    private static final String TAG = ManifestParser.class.getSimpleName();

    private final Context context;

    public ManifestParser(Context context) {
        this.context = context;
    }

    /**
     * Turns each failure into an exception. An unknown class becomes IllegalArgumentException. A
     * failed construction or a wrong type becomes RuntimeException. getProviders catches all of
     * them per entry.
     */
    private static IYzjProvider instantiateProvider(String className)
            throws IllegalArgumentException {
        Object object = null;
        try {
            Class<?> clazz = Class.forName(className);
            // The class is stored here first. If newInstance throws, the error message then names
            // the class instead of printing null.
            object = clazz;
            object = clazz.newInstance();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(
                    "Unable to find IYzjProvider implementation",
                    e);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(
                    "Unable to instantiate IYzjProvider implementation for "
                            + object,
                    e);
        }

        // Rejects a class that loads and constructs but does not implement IYzjProvider.
        if (!(object instanceof IYzjProvider)) {
            throw new RuntimeException(
                    "Expected instanceof IYzjProvider, but found: "
                            + object);
        }
        return (IYzjProvider) object;
    }

    public List<IYzjProvider> getProviders() {
        List<IYzjProvider> providers = new ArrayList<>();
        try {
            ApplicationInfo info = context
                    .getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                for (String key : info.metaData.keySet()) {
                    // The meta-data key is the fully qualified class name and the value is only a
                    // marker. The key is trimmed of surrounding whitespace before loading.
                    if ("YZJProvider".equals(info.metaData.get(key))) {
                        try {
                            providers.add(instantiateProvider(key.trim()));
                        } catch (Exception e) {
                            // A bad entry is logged and skipped so the remaining providers still
                            // load.
                            Log.e(TAG, "parse " + e.getMessage());
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the list comes back empty and no exception reaches the
            // caller.
            Log.e(TAG, "parse " + e.getMessage());
        }
        return providers;
    }
}
