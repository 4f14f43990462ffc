/*
 * Process-wide singleton that maps service names to IYzjProvider instances and asks the matching
 * provider for a new service on every lookup. init must be given a Context before getService is
 * called; otherwise getService throws. The first getService call loads the manifest providers
 * once, under a class lock, calls applyOptions on each and indexes it by its service name. The
 * provider map is static and concurrent, so every caller shares it.
 */
package com.galvonex.android.service.base;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主要作用：从清单中加载并缓存 IYzjProvider，按名称创建服务
 */
public final class ServiceLocator {

    private static final String TAG = "a";
    /**
     * Reads in getService happen outside the lock, and the concurrent map lets them run alongside
     * the one-time fill.
     */
    private static final Map<String, IYzjProvider> providers;
    private static volatile ServiceLocator instance = null;

    static {
        providers = new ConcurrentHashMap<>();
    }

    private Context appContext = null;
    private volatile boolean initialized = false;

    private ServiceLocator() {
    }

    /**
     * Double-checked locking on a volatile field creates exactly one instance, even when several
     * threads call first at once.
     */
    public static ServiceLocator getInstance() {
        if (instance == null) {
            synchronized (ServiceLocator.class) {
                if (instance == null) {
                    instance = new ServiceLocator();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            // Keeps the application context rather than the context passed in, so an Activity
            // passed here is not retained. A null argument leaves any earlier context in place.
            appContext = context.getApplicationContext();
        }
    }

    public <E extends IYzjService> E getService(String module) {
        // Without init there is no context to parse the manifest with, so the call fails fast.
        if (appContext == null) {
            Log.e(TAG, "getService YzjServices is not init!");
            throw new IllegalArgumentException("YzjServices is not init!");
        }
        // The volatile flag skips the lock after the first load. The second check inside the lock
        // stops two threads from both parsing the manifest.
        if (!initialized) {
            synchronized (ServiceLocator.class) {
                if (!initialized) {
                    List<IYzjProvider> list = new ManifestParser(appContext)
                            .getProviders();
                    for (IYzjProvider provider : list) {
                        provider.applyOptions(appContext);
                        // Providers that report the same service name overwrite each other, and
                        // the last one processed wins.
                        providers.put(provider.getServiceName(), provider);
                    }
                    initialized = true;
                }
            }
        }
        IYzjService service = null;
        IYzjProvider provider = providers.get(module);
        // An unknown module name returns null instead of throwing, so callers must null-check.
        if (provider == null) {
            Log.w(TAG, "name = " + module + " provider==null");
            return null;
        }
        try {
            service = provider.newService(appContext);
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        // The cast to E is unchecked because of erasure. Asking for the wrong service type
        // therefore fails at the caller's assignment, not here.
        return (E) service;
    }

}
