/*
 * Keeps one loader object per key so that repeated setups of the same app share it, and its
 * callback queue and download state cover every caller. Zip loaders are keyed by class name, app
 * id and version, so each version gets its own loader; URL loaders are keyed by app id alone.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.cache;

import android.content.Context;

import com.melvenix.android.domain.HybridAppEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.SetupFlow;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.UrlWebApp;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.ZipWebApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HybridLoaderCache {
    private Map<String, HybridAppInfo> cache = Collections.synchronizedMap(new HashMap<String, HybridAppInfo>());

    /**
     * Synchronized so two threads asking for the same key cannot each create a loader; the
     * existing one is reused and load is called again with the new callback.
     */
    public synchronized HybridAppInfo loadZipApp(Context context, HybridAppEntity appEntity, SetupFlow setupFlow) {
        String key = ZipWebApp.class.getSimpleName() + "/" + appEntity.getAppId() + "/" + appEntity.getVersion();
        HybridAppInfo info = cache.get(key);
        if (info == null) {
            info = new ZipWebApp();
            cache.put(key, info);
        }
        info.load(context, appEntity, setupFlow);
        return info;
    }

    public HybridAppInfo loadUrlApp(Context context, String appId, SetupFlow setupFlow) {
        String key = UrlWebApp.class.getSimpleName() + "/" + appId;
        HybridAppInfo info = cache.get(key);
        if (info == null) {
            info = new UrlWebApp();
            cache.put(key, info);
        }
        info.load(context, appId, setupFlow);
        return info;
    }

}
