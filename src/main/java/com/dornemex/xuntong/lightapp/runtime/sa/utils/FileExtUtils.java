package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.melvenix.android.util.FileChecker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File extensions and MIME types of the files a web page loads or opens.
 */
public class FileExtUtils {

    /** Web types that the platform table may lack. */
    private static final Map<String, String> WEB_TYPES = new HashMap<>();

    static {
        WEB_TYPES.put("html", "text/html");
        WEB_TYPES.put("htm", "text/html");
        WEB_TYPES.put("js", "application/javascript");
        WEB_TYPES.put("css", "text/css");
        WEB_TYPES.put("json", "application/json");
        WEB_TYPES.put("svg", "image/svg+xml");
        WEB_TYPES.put("png", "image/png");
        WEB_TYPES.put("jpg", "image/jpeg");
        WEB_TYPES.put("jpeg", "image/jpeg");
        WEB_TYPES.put("gif", "image/gif");
        WEB_TYPES.put("webp", "image/webp");
        WEB_TYPES.put("woff", "font/woff");
        WEB_TYPES.put("woff2", "font/woff2");
        WEB_TYPES.put("ttf", "font/ttf");
    }

    /**
     * @return the text after the last dot of the name, without query or fragment, or ""
     */
    public static String getFileExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int cut = name.length();
        int query = name.indexOf('?');
        int fragment = name.indexOf('#');
        if (query >= 0) cut = query;
        if (fragment >= 0 && fragment < cut) cut = fragment;
        String path = name.substring(0, cut);
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash && dot >= 0 ? path.substring(dot + 1) : "";
    }

    public static String getMimeTypeFromExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        String ext = extension.toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : WEB_TYPES.get(ext);
    }

    public static String getMimeType(String urlOrPath) {
        return getMimeTypeFromExtension(getFileExtension(urlOrPath));
    }

    /**
     * Maps a page's local resource link (yzjLocalResource://img?id=name) to the file it names;
     * other paths are returned unchanged.
     */
    public static String getLocalPath(String webPath) {
        if (webPath != null && webPath.toLowerCase(Locale.ROOT).startsWith("yzjlocalresource:")) {
            String id = Uri.parse(webPath).getQueryParameter("id");
            return TextUtils.isEmpty(id) ? null : FileChecker.RESOURCE_DIR + id;
        }
        return webPath;
    }
}
