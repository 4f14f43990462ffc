/*
 * Switches which launcher entry of the app is active by turning Android activity aliases on and
 * off through PackageManager. A lazily built singleton takes the PackageManager from the context
 * in AppContextHolder, so that context must be set before the first getInstance call.
 * showComponent disables each alias except the chosen one and then enables the chosen one.
 * enableComponent and disableComponent read the current state first and only write when a change
 * is needed.
 */
package com.galvonex.erp.launcher;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;

public class LauncherAliasManager {
    // Launcher entry aliases; showComponent keeps only one of them enabled.
    public static String[] activityAliases = new String[]{
            "com.melvenix.android.ui.activity.StartActivity",
            "com.melvenix.android.ui.activity.StartActivity_YunXingKong",
            "com.melvenix.android.ui.activity.StartActivity_KIS",
            "com.melvenix.android.ui.activity.StartActivity_WISE",
            "com.melvenix.android.ui.activity.StartActivity_EAS",
            "com.melvenix.android.ui.activity.StartActivity_JDYun",
            "com.melvenix.android.ui.activity.StartActivity_CangQiong"
    };

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile LauncherAliasManager instance;

    private PackageManager packageManager;

    private LauncherAliasManager() {
        packageManager = AppContextHolder.getContext().getPackageManager();
    }

    public static LauncherAliasManager getInstance() {
        if (instance == null) {
            synchronized (LauncherAliasManager.class) {
                if (instance == null) {
                    instance = new LauncherAliasManager();
                }
            }
        }

        return instance;
    }

    private void enableComponent(ComponentName componentName) {
        int state = packageManager.getComponentEnabledSetting(componentName);

        // DEFAULT is also written over with an explicit ENABLED, so the state no longer depends on
        // the manifest default.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            // DONT_KILL_APP keeps the running process alive, as in disableComponent.
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * DEFAULT counts as enabled here, matching a manifest-enabled alias; index is not range
     * checked, so an index outside activityAliases throws ArrayIndexOutOfBoundsException.
     */
    public boolean isComponentEnabled(int index) {
        ComponentName componentName = new ComponentName(AppContextHolder.getContext(), activityAliases[index]);
        int state = packageManager.getComponentEnabledSetting(componentName);

        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    private void disableComponent(ComponentName componentName) {
        int state = packageManager.getComponentEnabledSetting(componentName);

        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public void showComponent(int index) {
        // Rejects an index equal to or past the array length before any alias is touched; a
        // negative index is not caught here.
        if (index >= activityAliases.length) {
            Logger.w(this.getClass().getSimpleName(), "showComponent error --> index > length");
            return;
        }

        // Example: with index 2, aliases 0, 1 and 3 to 6 are disabled in this loop, and alias 2 is
        // enabled after it.
        for (int i = 0; i < activityAliases.length; i++) {
            ComponentName componentName = new ComponentName(AppContextHolder.getContext(), activityAliases[i]);
            if (index != i) {
                disableComponent(componentName);
            }
        }

        enableComponent(new ComponentName(AppContextHolder.getContext(), activityAliases[index]));
    }

    /**
     * Goes back to the first alias in activityAliases.
     */
    public void reset() {
        showComponent(0);
    }
}
