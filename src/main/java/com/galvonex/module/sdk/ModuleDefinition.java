/*
 * Holds one module's configuration: its name, the Fragment class it shows with optional arguments,
 * and hooks set after construction (spec, lifecycle, listener, route executor). Subclasses supply
 * init(Application) from ModuleInitializer, and ModuleManager calls it right after registering the
 * definition. route and routeWithCallback hand work to the injected RouteExecutor, so
 * setRouteExecutor must run before routing or the call only logs a warning. createFragment builds
 * a new Fragment by reflection on each call. ModuleManager reads observers by key when it
 * broadcasts user and language changes.
 */
package com.galvonex.module.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.galvonex.module.sdk.extra.ModuleSpec;
import com.galvonex.module.sdk.observer.ObserverCallback;
import com.galvonex.module.sdk.route.RouteCallback;
import com.galvonex.module.sdk.route.RouteExecutor;

import java.util.Map;

/**
 * 模块定义
 * <p>模块需要继承该类，进行模块的定义</p>
 * <p>
 * <p>模块配置，继承该类需要对应的管理参数，包括模块名称如orderList等，模块实现中对应的Class<?>如OrderListFragment.class
 * <p/>    </p>
 * <p>模块同步观察类，通过{@link ObserverCallback}，实现观察回调</p>
 * <p>路由执行器，通过路由器，实现与其他模块的路由链接{@link RouteExecutor}</p>
 *
 */
public abstract class ModuleDefinition implements ModuleInitializer {

    private String moduleName;
    private Class<? extends Fragment> fragmentClass;
    private Bundle fragmentArgs;

    private ModuleLifecycle lifecycle;
    private ModuleListener listener;
    private RouteExecutor routeExecutor;

    private ModuleSpec loader;

    /**
     * Looked up by key through getObserver; ModuleManager queries "user_observer_key" and
     * "language_observer_key".
     */
    private ArrayMap<String, ObserverCallback> observers = new ArrayMap<>();
    /**
     * getExtras returns this same map, so callers read and write it directly.
     */
    private Map<String, String> extras = new ArrayMap<>();


    public ModuleDefinition(String moduleName, Class<? extends Fragment> fragmentClass, Bundle args) {
        this.moduleName = moduleName;
        this.fragmentClass = fragmentClass;
        this.fragmentArgs = args;
    }

    public void setSpec(ModuleSpec spec) {
        this.loader = spec;
    }

    public void setLifecycle(ModuleLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setListener(ModuleListener listener) {
        this.listener = listener;
    }

    public void setRouteExecutor(RouteExecutor executor) {
        this.routeExecutor = executor;
    }

    /**
     * Passes a null callback, so the caller learns neither the outcome nor the executor's boolean
     * result.
     */
    public void route(Context context, String key, Bundle bundle) {
        if (routeExecutor != null) {
            routeExecutor.execute(context, key, bundle, null);
        } else {
            Log.w("YzjModule", "RouteExecutor is not setting!");
        }
    }

    public void routeWithCallback(Context context, String key, Bundle bundle, RouteCallback callback) {
        if (routeExecutor != null) {
            routeExecutor.execute(context, key, bundle, callback);
        } else {
            Log.w("YzjModule", "RouteExecutor is not setting!");
        }
    }

    /**
     * fragmentClass needs an accessible no-argument constructor, or the reflective failure is
     * rethrown as a RuntimeException; every fragment made here gets the same fragmentArgs object
     * from the constructor.
     */
    public Fragment createFragment() {
        Fragment result;
        try {
            result = fragmentClass.newInstance();
            if (fragmentArgs != null) {
                result.setArguments(fragmentArgs);
            }
        } catch (InstantiationException exception) {
            throw new RuntimeException("Cannot create an instance of " + fragmentClass, exception);
        } catch (IllegalAccessException exception) {
            throw new RuntimeException("Cannot create an instance of " + fragmentClass, exception);
        }
        return result;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Returns null when nothing is stored under key; ModuleManager skips modules whose lookup is
     * null.
     */
    public ObserverCallback getObserver(String key) {
        return observers.get(key);
    }

}
