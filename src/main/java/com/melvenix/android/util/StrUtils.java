package com.melvenix.android.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.config.AppConfig;

import java.util.Locale;

/**
 * Sorts links found in messages before they are opened.
 *
 * <ul>
 * <li>{@link #isHttpUrl}: an http or https link.</li>
 * <li>{@link #isSafeUrl}: a link that may open without asking: an http(s) link or one of the
 * app's own cloudhub:// scheme.</li>
 * <li>{@link #check}: reports a link as one of the app's own pages ({@code onLoadUrl}, the host
 * is the app's server or a subdomain of it), a plain web page ({@code onWebUrl}; a link without
 * scheme gets "http://"), or something that cannot open as a page ({@code onError}).</li>
 * </ul>
 */
public class StrUtils {

    public interface UrlCheckCallback {
        void onWebUrl(String smartUrl);

        void onLoadUrl(String smartUrl);

        void onError(String smartUrl);
    }

    private final Activity activity;
    private final UrlCheckCallback callback;

    public StrUtils(Activity activity, UrlCheckCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static boolean isHttpUrl(String url) {
        return StringUtils2.isHttpUrl(url);
    }

    public static boolean isSafeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (isHttpUrl(url)) {
            return true;
        }
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("cloudhub://");
    }

    /** True when the link's host is the app's server host or a subdomain of it. */
    public static boolean isOwnHost(String url) {
        if (!isHttpUrl(url)) {
            return false;
        }
        String host = Uri.parse(url.trim()).getHost();
        String own = Uri.parse(AppConfig.host).getHost();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(own)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        own = own.toLowerCase(Locale.ROOT);
        return host.equals(own) || host.endsWith("." + own);
    }

    public void check(String url) {
        if (callback == null || (activity != null && activity.isFinishing())) {
            return;
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            callback.onError(url);
            return;
        }
        String smartUrl = url.trim();
        if (!isHttpUrl(smartUrl)) {
            if (smartUrl.contains("://") || smartUrl.contains(" ")) {
                callback.onError(smartUrl);
                return;
            }
            smartUrl = "http://" + smartUrl;
        }
        if (isOwnHost(smartUrl)) {
            callback.onLoadUrl(smartUrl);
        } else {
            callback.onWebUrl(smartUrl);
        }
    }
}
