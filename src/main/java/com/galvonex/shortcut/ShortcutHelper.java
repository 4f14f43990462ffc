/*
 * Publishes three dynamic launcher shortcuts, for search, the user's name card and scanning, each
 * opening an activity of this app through an explicit ACTION_VIEW intent. It returns early below
 * API 25, where ShortcutManager is unavailable. setDynamicShortcuts replaces the app's whole
 * dynamic set, so calling this again republishes the same three shortcuts rather than adding
 * copies.
 */
package com.galvonex.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.contact.MyNameCardActivity;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.search.home.SearchMainActivity;

import java.util.ArrayList;
import java.util.List;

public class ShortcutHelper {
    public static void addShortcuts(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        // getSystemService(Class) needs API 23, which the version check above already guarantees.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> dynamicShortcuts = new ArrayList<>();
        // The id "search_dyn" identifies this shortcut across updates; short and long labels use
        // the same string, and the intent carries no data URI.
        dynamicShortcuts.add(
                new ShortcutInfo.Builder(context, "search_dyn")
                        .setShortLabel(ResourceUtils.getString2(R.string.touch_search))
                        .setLongLabel(ResourceUtils.getString2(R.string.touch_search))
                        .setIcon(Icon.createWithResource(context, R.drawable.touch_search))
                        .setIntent(new Intent(Intent.ACTION_VIEW,
                                null,
                                context,
                                SearchMainActivity.class))
                        .build()
        );

        dynamicShortcuts.add(
                new ShortcutInfo.Builder(context, "card_dyn")
                        .setShortLabel(ResourceUtils.getString2(R.string.touch_card))
                        .setLongLabel(ResourceUtils.getString2(R.string.touch_card))
                        .setIcon(Icon.createWithResource(context, R.drawable.touch_card))
                        .setIntent(new Intent(Intent.ACTION_VIEW,
                                null,
                                context,
                                MyNameCardActivity.class))
                        .build()
        );
        dynamicShortcuts.add(
                new ShortcutInfo.Builder(context, "scan_dyn")
                        .setShortLabel(ResourceUtils.getString2(R.string.touch_scan))
                        .setLongLabel(ResourceUtils.getString2(R.string.touch_scan))
                        .setIcon(Icon.createWithResource(context, R.drawable.touch_scan))
                        .setIntent(new Intent(Intent.ACTION_VIEW,
                                null,
                                context,
                                CameraFetureBizActivity.class))
                        .build()
        );
        // Replaces every dynamic shortcut previously published by the app with exactly these
        // three.
        shortcutManager.setDynamicShortcuts(dynamicShortcuts);

    }
}
