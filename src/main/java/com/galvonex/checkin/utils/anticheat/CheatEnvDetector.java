/*
 * Runs three independent checks in a fixed order and reports a cheat environment as soon as one of
 * them matches. The checks are the secure setting for mock locations, installed packages from a
 * fixed list, and hook framework classes, either reachable through the system class loader or
 * present in the current call stack. No state is kept, so each call repeats every check it
 * reaches.
 */
package com.galvonex.checkin.utils.anticheat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 作弊环境检测: a check-in made where the location can be faked or the app hooked. Three signs:
 * mock locations allowed in the developer settings, a location-faking or hook app installed, or a
 * hook framework loaded into this process.
 */
public class CheatEnvDetector {

    // 虚拟定位与 hook 框架
    private static final List<String> CHEAT_APP_PACKAGES = Arrays.asList(
            "com.lexa.fakegps",
            "com.incorporateapps.fakegps.fre",
            "com.blogspot.newapphorizons.fakegps",
            "com.theappninjas.gpsjoystick",
            "com.rosteam.gpsemulator",
            "com.evezzon.fakegps",
            "de.robv.android.xposed.installer",
            "org.meowcat.edxposed.manager",
            "org.lsposed.manager",
            "top.canyie.dreamland.manager",
            "com.saurik.substrate");

    /**
     * Class names that are looked up but not initialized; finding either one counts as a loaded
     * hook.
     */
    private static final List<String> HOOK_CLASSES = Arrays.asList(
            "de.robv.android.xposed.XposedBridge",
            "com.saurik.substrate.MS");

    /**
     * 是否在作弊环境中运行
     */
    static boolean isCheatEnvironment(Context context) {
        // Short-circuits from left to right, so the setting read runs first, the package lookups
        // next, and the class loading last.
        return isMockLocationAllowed(context) || hasCheatApp(context) || isHookLoaded();
    }

    private static boolean isMockLocationAllowed(Context context) {
        // A null or empty value, or "0", counts as not allowed; any other value, such as "1",
        // counts as allowed.
        String mock = Settings.Secure.getString(context.getContentResolver(), "mock_location");
        return !TextUtils.isEmpty(mock) && !"0".equals(mock);
    }

    private static boolean hasCheatApp(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : CHEAT_APP_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the next line means one was found and the loop stops at the first.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignore) {
                // not installed
            }
        }
        return false;
    }

    private static boolean isHookLoaded() {
        for (String cls : HOOK_CLASSES) {
            try {
                // Passing false loads the class without running its static initializer, so the
                // check has no side effects in the hook class.
                Class.forName(cls, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (ClassNotFoundException ignore) {
                // not loaded
            }
        }
        // A fresh Throwable records the current call chain; any frame from the hook package means
        // this call passed through hooked code.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (element.getClassName().startsWith("de.robv.android.xposed")) {
                return true;
            }
        }
        return false;
    }
}
