/*
 * Declares the one-time setup hook that ModuleManager calls with the Application after each
 * registration.
 */
package com.galvonex.module.sdk;

import android.app.Application;

public interface ModuleInitializer {
    void init(Application application) ;
}
