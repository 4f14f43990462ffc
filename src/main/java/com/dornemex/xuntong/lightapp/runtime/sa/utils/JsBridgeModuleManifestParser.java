/*
 * Finds JS bridge modules declared in the app manifest's meta-data and creates one instance of
 * each. loadModules reads the application's meta-data, treats each key whose value is the string
 * JsBridgeModule as a class name, and passes it to instantiateModule, which loads the class and
 * calls its no-argument constructor. A module that fails is logged and left out, so the list holds
 * only modules that were created.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dornemex.xuntong.lightapp.runtime.sa.common.IJsBridgeModule;

import java.util.ArrayList;
import java.util.List;

public final class JsBridgeModuleManifestParser {
    private static final String TAG = JsBridgeModuleManifestParser.class.getSimpleName();
    private final Context context;

    public JsBridgeModuleManifestParser(Context context) {
        this.context = context;
    }

    /**
     * Throws IllegalArgumentException when the class is missing and RuntimeException when it
     * cannot be constructed or does not implement IJsBridgeModule; the class needs an accessible
     * no-argument constructor.
     */
    private static IJsBridgeModule instantiateModule(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find IJsBridgeModule implementation", e);
        }

        Object module;
        try {
            module = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to instantiate IJsBridgeModule implementation for "
                    + clazz, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to instantiate IJsBridgeModule implementation for "
                    + clazz, e);
        }

        if (!(module instanceof IJsBridgeModule)) {
            throw new RuntimeException("Expected instanceof IJsBridgeModule, but found: " + module);
        }
        return (IJsBridgeModule) module;
    }

    public List<IJsBridgeModule> loadModules() {
        List<IJsBridgeModule> modules = new ArrayList<IJsBridgeModule>();
        try {
            ApplicationInfo appInfo =
                    context
                            .getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo.metaData != null) {
                // Modules are added in the Bundle's key iteration order; the key is trimmed
                // because it serves as the class name.
                for (String key : appInfo.metaData.keySet()) {
                    if ("JsBridgeModule".equals(appInfo.metaData.get(key))) {
                        try{
                            modules.add(instantiateModule(key.trim()));
                        }catch (Exception e){
                            Log.e(TAG,"parse " + e.getMessage());
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the empty list is returned.
            Log.e(TAG,"parse " + e.getMessage());
        }

        return modules;
    }
}
