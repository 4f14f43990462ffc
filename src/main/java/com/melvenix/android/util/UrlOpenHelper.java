package com.melvenix.android.util;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Works out what a tapped link text leads to and hands it to the caller, which decides how to
 * open it: the address (a bare web address gets "http://"), the text as title, and the kind of
 * link ("web" for http(s), "scheme" for other app links such as cloudhub:// or tel:).
 */
public final class UrlOpenHelper {

    public interface LinkCallback {
        void onLink(String url, String title, String category);
    }

    private UrlOpenHelper() {
    }

    public static void openUri(Activity activity, String text, LinkCallback callback) {
        if (callback == null || TextUtils.isEmpty(text)) {
            return;
        }
        String raw = text.trim();
        if (StringUtils2.isHttpUrl(raw)) {
            callback.onLink(raw, raw, "web");
        } else if (SchemeRouter.hasUriScheme(raw) && raw.contains(":")) {
            callback.onLink(raw, raw, "scheme");
        } else {
            callback.onLink("http://" + raw, raw, "web");
        }
    }
}
