package com.galvonex.router.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvonex.framework.router.RouteHandler;
import com.galvonex.router.activity.ActivityRoute;
import com.galvonex.router.activity.ActivityRouteTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityRouteHandler implements RouteHandler {

    private final Map<String, Class<? extends Activity>> activityMap = new HashMap<>();

    public ActivityRouteHandler() {
        registerActivityRoutes();
    }

    private void registerActivityRoutes() {

        try {
            List<ActivityRoute> routes = ActivityRouteTable.getRoutes();
            if (routes == null) return;
            for (ActivityRoute activityRoute : routes) {
                registerRoute(activityRoute.url, activityRoute.activityClass);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void registerRoute(String routeUrl, Class<? extends Activity> activityClass) {
        if (TextUtils.isEmpty(routeUrl)) return;
        String host = stripQuery(routeUrl);
        activityMap.put(host, activityClass);
    }

    private static String stripQuery(String url) {
        int index = url.indexOf("?");
        if (index > -1) {
            return url.substring(0, index);
        }
        return url;
    }

    @Override
    public boolean supportUrl(String targetUrl) {
        String host = stripQuery(targetUrl);
        return activityMap.containsKey(host);
    }

    @Override
    public void execRoute(Context context, String targetUrl, int requestCode, Bundle data, String callbackId) {
        String host = stripQuery(targetUrl);
        Intent intent = new Intent();
        // For a URL with no entry, the Intent gets no target class and carries only the data URI.
        if (activityMap.containsKey(host)) {
            intent.setClass(context, activityMap.get(host));
        }
        intent.setData(Uri.parse(targetUrl));

        if (data != null) {
            // replaceExtras drops any extras already on the Intent, so it runs before callback_id
            // is added.
            intent.replaceExtras(data);
        }
        if (!TextUtils.isEmpty(callbackId)) {
            intent.putExtra("callback_id", callbackId);
        }

        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (requestCode != 0) {
            intent.addFlags(requestCode);
        }
        context.startActivity(intent);
    }
}
