/*
 * Keeps one process-wide registry that maps module names to ModuleDefinitions. init(Application)
 * must run first: it stores the Application and scans the app's manifest meta-data for entries
 * whose value is "YzjModuleProvider", treating each key as a provider class name. Providers supply
 * ready definitions and may also supply a factory. Every definition is registered, and so
 * initialised with the stored Application, only after all providers have been read. getModule
 * creates unknown modules lazily through the first factory, and the two notify methods push values
 * to each module's observer under a fixed key.
 */
package com.galvonex.module.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.galvonex.module.sdk.data.UserWrapper;
import com.galvonex.module.sdk.factory.IModuleProvider;
import com.galvonex.module.sdk.factory.ModuleFactory;
import com.galvonex.module.sdk.observer.ObserverCallback;

import java.util.ArrayList;
import java.util.List;

public final class ModuleManager {
    private static String TAG = "e";
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile ModuleManager instance;
    /**
     * Keyed by module name; registering a name again replaces the earlier definition after a
     * warning.
     */
    private ArrayMap<String, ModuleDefinition> modules = new ArrayMap<>();
    /**
     * Filled in manifest scan order; getModule only ever uses the entry at index 0.
     */
    private final List<ModuleFactory> factories = new ArrayList<>();
    private Application mApplication;

    private ModuleManager() {
    }

    /**
     * 获取入口
     *
     * @return ModuleManager
     */
    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Collects definitions from every provider before registering any, so no module's init runs
     * until all providers are instantiated; a failing provider is logged and skipped without
     * stopping the rest.
     */
    private void registerFromManifest() {
        try {
            ApplicationInfo appInfo = mApplication.getPackageManager().getApplicationInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                List<ModuleDefinition> definitions = new ArrayList<>();
                for (String key : appInfo.metaData.keySet()) {
                    // The value must equal the marker string; the key is trimmed before use as a
                    // class name, so surrounding whitespace is tolerated.
                    if ("YzjModuleProvider".equals(appInfo.metaData.get(key))) {
                        try {
                            IModuleProvider provider = instantiateProvider(key.trim());
                            if (provider != null && provider.manifestOf() != null) {
                                definitions.addAll(provider.manifestOf());
                            }
                            ModuleFactory factory = provider == null ? null : provider.of();
                            if (factory != null) {
                                factories.add(factory);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "registerFromManifest " + e.getMessage());
                        }
                    }
                }

                // Registered in collection order; if two providers list the same name, the later
                // one wins.
                for (ModuleDefinition def : definitions) {
                    register(def);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "registerFromManifest " + e.getMessage());
        }
    }

    /**
     * Loads the class by name and requires a public no-argument constructor and the
     * IModuleProvider type; each failure becomes an unchecked exception, caught per provider in
     * registerFromManifest.
     */
    private IModuleProvider instantiateProvider(String className) {
        Class<?> providerClass;
        try {
            providerClass = Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new IllegalArgumentException("Unable to find IModuleProvider implementation", exception);
        }

        Object provider;
        try {
            provider = providerClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to instantiate IModuleProvider implementation for " + providerClass, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to instantiate IModuleProvider implementation for " + providerClass, e);
        }

        if (!(provider instanceof IModuleProvider)) {
            throw new RuntimeException("Expected instanceof IModuleProvider, but found: " + provider);
        }
        return (IModuleProvider) provider;
    }

    /**
     * init must have run first, otherwise the module's init receives a null Application.
     */
    public void register(ModuleDefinition module) {
        if (modules.containsKey(module.getModuleName())) {
            Log.w("yzjModule", "this module has been register,it will be covered ! ");
        }
        modules.put(module.getModuleName(), module);
        module.init(mApplication);
    }

    public void notifyUserChanged(UserWrapper userWrapper) {
        if (!modules.isEmpty()) {
            // Each observer receives the registry key as its module name together with the new
            // user.
            for (int i = 0; i < modules.size(); i++) {
                String key = modules.keyAt(i);
                ModuleDefinition definition = modules.get(key);
                if (definition != null) {
                    ObserverCallback observer = definition.getObserver("user_observer_key");
                    if (observer != null) {
                        observer.onChanged(key, userWrapper);
                    }
                }
            }
        }
    }

    public void registerByFactory(String moduleName, ModuleFactory factory) {
        if (modules.containsKey(moduleName)) {
            Log.w("yzjModule", "this module has been register,it will be covered ! ");
        }
        ModuleDefinition definition = factory.create(moduleName);
        modules.put(moduleName, definition);
        definition.init(mApplication);
    }

    public ArrayMap<String, ModuleDefinition> getModules() {
        return modules;
    }

    public void init(Application application) {
        this.mApplication = application;
        registerFromManifest();
    }

    /**
     * A module not registered yet is made by the first manifest provider factory, if any.
     */
    public ModuleDefinition getModule(String moduleName) {
        // For example, with factories [A, B] and no "chat" entry, A.create("chat") is registered
        // and returned, and later calls find it directly; with no factories, unknown names return
        // null.
        if (!modules.containsKey(moduleName) && !factories.isEmpty()) {
            registerByFactory(moduleName, factories.get(0));
        }
        return modules.get(moduleName);
    }

    /**
     * 通知语言切换
     *
     * @param lang 语言
     */
    public void notifyLanguageChanged(String lang) {
        if (!modules.isEmpty()) {
            for (int i = 0; i < modules.size(); i++) {
                String key = modules.keyAt(i);
                ModuleDefinition definition = modules.get(key);
                if (definition != null) {
                    ObserverCallback observer = definition.getObserver("language_observer_key");
                    if (observer != null) {
                        // The observer is untyped, so the String reaches it without a type check.
                        observer.onChanged(key, lang);
                    }
                }
            }
        }
    }
}
