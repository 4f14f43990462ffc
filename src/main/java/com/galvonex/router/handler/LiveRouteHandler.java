package com.galvonex.router.handler;

import android.content.Context;
import android.os.Bundle;

import com.galvonex.framework.router.RouteHandler;
import com.galvonex.router.action.CallHandler;
import com.galvonex.router.action.MeetingCallHandler;

import java.util.HashMap;
import java.util.Map;

public class LiveRouteHandler implements RouteHandler {
    private final Map<String, CallHandler> handlerMap = new HashMap<>();

    public LiveRouteHandler() {
        handlerMap.put("cloudhub://createLive", new MeetingCallHandler());
    }

    private static String stripQuery(String url) {
        int index = url.indexOf("?");
        if (index > -1) {
            return url.substring(0, index);
        }
        return url;
    }

    @Override
    public void execRoute(Context context, String targetUrl, int requestCode, Bundle data, String callbackId) {
        String host = stripQuery(targetUrl);
        // Relies on supportUrl having returned true first; for an unmapped URL get returns null
        // and the next line throws a NullPointerException.
        CallHandler callHandler = handlerMap.get(host);
        callHandler.open(context, targetUrl, callbackId, data);
    }

    @Override
    public boolean supportUrl(String targetUrl) {
        String host = stripQuery(targetUrl);
        // Matching is exact and case-sensitive on the part before the first question mark.
        return handlerMap.containsKey(host);
    }
}
