/*
 * Returns the first provider that java.util.ServiceLoader finds for a type through the given class
 * loader. It returns null and logs a warning when there is none or when an Exception is thrown
 * while loading.
 */
package com.galvonex.module;

import android.util.Log;

import java.util.Iterator;
import java.util.ServiceLoader;

public class ServiceLoaderHelper {

    public static <C> C loadService(Class<C> clz, ClassLoader loader) {
        try {
            Iterator<C> iterator = ServiceLoader.load(clz, loader).iterator();
            // Only the first provider is used, and any others are ignored.
            if (iterator.hasNext()) {
                return iterator.next();

            }
        } catch (Exception e) {
            Log.w("ServerLoaderMaster", "ServerLoaderMaster loadClass catch error:" + e.getLocalizedMessage());
        }
        Log.w("ServerLoaderMaster", "there is no class in dex: " + clz.getCanonicalName());
        return null;
    }
}
