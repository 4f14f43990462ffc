package com.galvonex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;

/**
 * The unread count on the app icon. Only Huawei and Honor launchers take a count from apps (a
 * call to their badge provider); on other devices the count shows through notifications.
 */
public final class BadgeShortcutHelper {
    private static final Uri HUAWEI_BADGE = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
    private static boolean honorLauncher;

    private BadgeShortcutHelper() {
    }

    /**
     * Remembers whether this device's launcher takes badge counts; call once at start-up.
     */
    public static void registerHonorBadger() {
        honorLauncher = "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void updateBadge(Context context, int count) {
        if (!honorLauncher) {
            return;
        }
        ComponentName launcher = launcherComponent(context);
        if (launcher == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launcher.getClassName());
        extra.putInt("badgenumber", Math.max(0, count));
        try {
            context.getContentResolver().call(HUAWEI_BADGE, "change_badge", null, extra);
        } catch (RuntimeException e) {
            Logger.w("BadgeShortcutHelper", "launcher refused the badge: " + e.getMessage());
        }
    }

    /**
     * The check-in shortcut was put on the home screen; its launcher icon starts with no badge.
     */
    public static void addCheckinShortcut() {
        updateBadge(AppContextHolder.getApplication(), 0);
    }

    private static ComponentName launcherComponent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return null;
    }
}
