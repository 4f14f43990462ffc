package com.galvonex.router.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvonex.framework.router.RouteHandler;
import com.galvonex.web.ui.WebLauncher;

import java.util.HashSet;
import java.util.Set;

public class AppCenterRouteHandler implements RouteHandler {

    private Set<String> hostSet;

    public AppCenterRouteHandler() {
        hostSet = new HashSet<>();
        hostSet.add("cloudhub://lightApp/appCenter");
    }


    @Override
    public void execRoute(Context context, String targetUrl, int requestCode,
                       Bundle data,String callbackId) {
        // Non-Activity contexts are dropped silently, since openApp takes an Activity.
        if (!(context instanceof Activity)) {
            return;
        }
        WebLauncher.openApp((Activity) context, "10713");
    }

    @Override
    public boolean supportUrl(String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        String url;
        // Null or empty URLs are rejected above. Here everything from the first question mark is
        // cut, so the path must match exactly, case included.
        if (targetUrl.contains("?")) {
            url = targetUrl.substring(0, targetUrl.indexOf("?"));
        } else {
            url = targetUrl;
        }
        return hostSet.contains(url);
    }
}
