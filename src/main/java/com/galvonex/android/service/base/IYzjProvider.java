package com.galvonex.android.service.base;

import android.content.Context;

/**
 * Makes one {@link IYzjService}. Providers are named in the manifest as application meta-data
 * whose key is the class name and whose value is "YZJProvider" (see {@link ManifestParser}).
 */
public interface IYzjProvider<T extends IYzjService> extends IProguard {

    /**
     * Called once, when the providers are loaded.
     */
    void applyOptions(Context context);

    /**
     * The name callers pass to {@link ServiceLocator#getService(String)}.
     */
    String getServiceName();

    T newService(Context context);
}
