/*
 * Holds process-wide static state: the Application, the activity in front, an enabled flag, a
 * client id, a host and a sound Uri. setApplication must run before any of the four app or context
 * getters, because they all go through getApplication, which throws when no application is stored.
 * The current activity is set by callers, and the getter drops it once it is finishing, so nobody
 * receives a closing screen.
 */
package com.galvonex.app.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import java.util.Objects;

/**
 * 持有全局上下文，请勿随意修改使用
 */
public final class AppContextHolder {
    private static Activity currentActivity;
    private static boolean enabled;
    private static String clientId = "10201";
    private static String host = "https://host.example";
    private static Application application;
    private static Uri soundUri;

    public static Application getApplication() {
        // Throws NullPointerException carrying this message while setApplication has not yet been
        // called or was given null.
        return Objects.requireNonNull(application, "u should register app first");
    }

    public static Application getApp() {
        return getApplication();
    }

    /**
     * The application as a Context; same as {@link #getApplication()}.
     */
    public static Context getContext() {
        return getApplication();
    }

    public static Context getAppContext() {
        return getApplication();
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static String getClientId() {
        return clientId;
    }

    public static Activity getCurrentActivity() {
        // Clearing the field here means later calls also return null until setCurrentActivity
        // stores a new activity.
        if (currentActivity != null && currentActivity.isFinishing()) {
            setCurrentActivity(null);
            return null;
        }
        return currentActivity;
    }

    public static String getHost() {
        return host;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        AppContextHolder.currentActivity = currentActivity;
    }

    public static void setEnabled(boolean enabled) {
        AppContextHolder.enabled = enabled;
    }

    public static Uri getSoundUri() {
        return soundUri;
    }

    public static void setSoundUri( Uri soundUri) {
        AppContextHolder.soundUri = soundUri;
    }

    public static void setClientId(String clientId) {
        AppContextHolder.clientId = clientId;
    }

    public static void setHost(String host) {
        AppContextHolder.host = host;
    }
}
