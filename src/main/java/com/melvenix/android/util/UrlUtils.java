package com.melvenix.android.util;

import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.config.AppConfig;

/**
 * Builds the full URL of a server path from the host setting (AppConfig.host, which
 * AppConfig.switchEndpoint sets), read at call time so an endpoint switch is followed. A path with
 * or without a leading '/' gives the same URL. The other names are the ones the request classes
 * call; they all resolve against the same host.
 */
public class UrlUtils {

    protected UrlUtils() {
    }

    public static String buildUrl(String path) {
        return buildUrlWithHost(path, AppConfig.host);
    }

    public static String buildUrlWithHost(String path, String host) {
        if (TextUtils.isEmpty(host)) {
            host = AppConfig.host;
        }
        if (TextUtils.isEmpty(path)) {
            return host;
        }
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return path.startsWith("/") ? host + path : host + "/" + path;
    }

    public static String getUrl(String path) {
        return buildUrl(path);
    }

    public static String getApiUrl(String path) {
        return buildUrl(path);
    }

    public static String getFullUrl(String path) {
        return buildUrl(path);
    }

    public static String buildApiUrl(String path) {
        return buildUrl(path);
    }

    public static String buildHostUrl(String path) {
        return buildUrl(path);
    }

    public static String getUploadUrl(String path) {
        return buildUrl(path);
    }

    public static String buildSnsUrl(String path) {
        return buildUrl(path);
    }

    public static String buildAltUrl(String path) {
        return buildUrl(path);
    }

    public static String createDefaultUrl(String path) {
        return buildUrl(path);
    }

    /**
     * A URL that has a scheme stays as it is; a path is put on the host.
     */
    /** URL-encodes a value (UTF-8); null gives "". */
    public static String encodeURL(String value) {
        if (value == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String completeUrl(String url) {
        if (url != null && !TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            return url;
        }
        return buildUrl(url);
    }

    /**
     * Like completeUrl, but a host without scheme ("www.x.example/a", "//x.example/a") gets https.
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        if (url.startsWith("/") || !TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            return completeUrl(url);
        }
        return "https://" + url;
    }
}
