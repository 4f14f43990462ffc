/*
 * Builds cache paths for large images shown in a web view by delegating to static helpers
 * inherited from BitmapUtil2. All of them share the "yzj_webview_" prefix so these cache entries
 * can be recognized.
 */
package com.galvonex.filemanager.icon;

import com.melvenix.android.util.BitmapUtil2;
import com.melvenix.android.util.WatermarkInfo;

/**
 * @des webview中的缓存大图的代理类
 */
public class WebViewUtil extends BitmapUtil2 {
    private static final String PREFIX = "yzj_webview_";

    public static String getCachePath(String url, String format) {
        // Both scaled variants pass the same fixed first argument, 1080, and the shared prefix.
        // They differ only in the watermark passed.
        return getCachedScaledImagePath(1080, url,format,PREFIX,null,null);
    }

    public static String getCachePathFor(String url, String format, WatermarkInfo watermarkInfo) {
        return getCachedScaledImagePath(1080, url, format, PREFIX, null, watermarkInfo);
    }

    public static String getCachePathWith(String url, String format, WatermarkInfo watermarkInfo) {
        // Uses a different inherited helper that receives no prefix, unlike the two methods above.
        return saveRotatedBitmap(url, format, watermarkInfo);
    }

    /**
     * 给文件前面增加前缀
     */
    public static String withPrefix(String url){
        // Idempotent: "a.jpg" becomes "yzj_webview_a.jpg", and an already prefixed name is
        // returned unchanged, so repeated calls never double the prefix.
        if (!url.startsWith(PREFIX)) {
            return PREFIX + url;
        }
        return url;
    }
}
