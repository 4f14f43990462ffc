/*
 * Resolves the app's distribution channel name once and caches it in a static field. getChannel
 * first asks com.g.a.b.a_2, then falls back to the manifest meta-data key "YZJ_CHANNEL", and
 * finally to "unknow". It then keeps only the part after the first underscore. The store checks
 * compare this result without regard to case.
 */
package com.melvenix.client.channel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;

/**
 * 渠道信息工具类
 *
 */
public final class ChannelUtils {

    /**
     * Stays null until the first getChannel call.
     */
    private static String channel = null;

    public static String getChannel() {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = com.g.a.b.a_2.getChannel(ResourceUtils.getAppContext());
        if (TextUtils.isEmpty(channel)) {

            ApplicationInfo appInfo = null;
            try {
                appInfo = ResourceUtils.getAppContext().getPackageManager().getApplicationInfo(ResourceUtils.getAppContext().getPackageName(), PackageManager.GET_META_DATA);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A missing package entry or a missing meta-data value both end in "unknow", so the
            // result is never empty.
            if (appInfo != null) {
                Object value = appInfo.metaData.get("YZJ_CHANNEL");
                if (value != null) {
                    channel = value.toString();
                } else {
                    channel = "unknow";
                }
            } else {
                channel = "unknow";
            }
        }
        // This runs only on the first lookup; later calls return the cached, already stripped value.
        if (!StringUtils2.isEmpty(channel)) {
            channel = stripChannelPrefix(channel);
        }
        return channel;
    }

    public static boolean isGoogleChannel() {
        // The comparison uses the stripped name, so a raw channel "store_Google" matches here.
        return "google".equalsIgnoreCase(getChannel());
    }

    /**
     * 是否为华为渠道
     */
    public static boolean isHuaweiChannel() {
        return "huawei".equalsIgnoreCase(getChannel());
    }

    /**
     * onedays_ppu  -> ppu
     * onedays  -> onedays
     */

    private static String stripChannelPrefix(String chanel) {
        try {
            // Cuts after the first underscore, and only when something follows it: "a_b_c" becomes
            // "b_c", while "abc_" stays unchanged.
            int index = chanel.indexOf("_");
            if (index >= 0 && index < chanel.length() - 1) {
                chanel = chanel.substring(index + 1, chanel.length());
            }
        } catch (Exception e) {

        }

        return chanel;
    }
}
