/*
 * Routes URLs to Activities declared by loaded modules rather than by a fixed table. At
 * construction it copies every module's extras, which pair a URL with a class name, from
 * ModuleManager into one map. supportUrl and execRoute look the incoming URL up with its query cut
 * off. execRoute then starts the named class with the full URL as data and the raw query as an
 * extra.
 */
package com.galvonex.router.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.galvonex.framework.router.RouteHandler;
import com.galvonex.log.Logger;
import com.galvonex.module.sdk.ModuleDefinition;
import com.galvonex.module.sdk.ModuleManager;

public class ExternalRouteHandler implements RouteHandler {

    private final ArrayMap<String, String> externalMap = new ArrayMap<>();

    public ExternalRouteHandler() {
        registerExternalRoutes();
    }

    private void registerExternalRoutes() {

        // Modules are read only once, here, so modules added to the manager after this handler is
        // built are not routable through it.
        ArrayMap<String, ModuleDefinition> map = ModuleManager.getInstance().getModules();
        if (!map.isEmpty()) {
            for (int i=0;i< map.size();i++) {
                String key= map.keyAt(i);
                ModuleDefinition module=map.get(key);
                if(module!=null) {
                    // When two modules declare the same URL, the module read later replaces the
                    // earlier class name.
                    externalMap.putAll(module.getExtras());
                }
            }
        }

    }


    private static String stripQuery(String url) {
        int index = url.indexOf("?");
        if (index > -1) {
            return url.substring(0, index);
        }
        return url;
    }

    /**
     * Router方式分发路由
     *
     * @param context       上下文实例
     * @param targetUrl     路由URL
     * @param requestCode   请求码
     * @param data          传递数据
     * @param callbackId    回调ID
     */
    @Override
    public void execRoute(Context context, String targetUrl, int requestCode, Bundle data, String callbackId)
    {
        String host = stripQuery(targetUrl);
        Logger.d("router", "ExternalRouterHandler execRoute host = " + host);
        if(!externalMap.containsKey(host))
        {
            Logger.w("router", "ExternalRouterHandler execRoute host is not register~!~!~");
            return;
        }

        Uri uri = Uri.parse(targetUrl);

        Intent intent = new Intent();
        String externalHost = externalMap.get(host);
        // The class is named by string and resolved in the package of the given context at launch.
        intent.setClassName(context, externalHost);

        intent.setData(uri);
        intent.putExtra("routeParam", uri.getQuery());
        if (data != null) {
            // When data is not null, its entries are merged with the "routeParam" extra added
            // just above.
            intent.putExtras(data);
        }
        if (!TextUtils.isEmpty(callbackId)) {
            // Added after putExtras so that the data Bundle does not overwrite it.
            intent.putExtra("callback_id", callbackId);
        }

        if (!(context instanceof Activity)) {
            // A non-Activity context cannot start an Activity in its own task, hence the new-task
            // flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (requestCode != 0) {
            intent.addFlags(requestCode);
        }
        context.startActivity(intent);

    }

    @Override
    public boolean supportUrl(String targetUrl) {
        Logger.d("router","ExternalRouterHandler supportUrl url = "+targetUrl);
        String host = stripQuery(targetUrl);
        return externalMap.containsKey(host);
    }
}
