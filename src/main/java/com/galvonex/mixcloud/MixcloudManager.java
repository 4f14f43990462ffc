/*
 * Process-wide singleton that keeps per-area domain settings parsed from the runtime service's
 * team parameter "domains" and answers host lookups. refreshDomains fills a map keyed by area
 * name, and each entry holds an upload URL and a download URL normalised to carry a scheme. The
 * host getters return the application host from AppContextHolder and ignore their flags and area
 * argument. Every instance method except ensureScheme is synchronized on the instance, so a
 * refresh and a lookup never run at the same time.
 */
package com.galvonex.mixcloud;

import android.text.TextUtils;

import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.mixcloud.domains.DomainConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MixcloudManager {
    /**
     * Created lazily by refreshDomains. It stays null until the first refresh.
     */
    private Map<String, DomainConfig> domainMap;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     * The lock is ServiceLocator.class, which is shared with any other code that locks on that
     * class.
     */
    private static volatile MixcloudManager INSTANCE;

    public static MixcloudManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ServiceLocator.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MixcloudManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns defHost whatever isUpload and global are.
     */
    private synchronized String resolveHost(boolean isUpload, String global, String defHost) {
        // 目前始终使用默认域名
        return defHost;
    }

    /**
     * The map is cleared before parsing. Empty or missing JSON therefore leaves it empty, and an
     * exception part way through keeps the areas added before it.
     */
    private synchronized void loadDomains(Map<String, DomainConfig> domainMap) {
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        String json = (String) runtimeService.teamParams("domains", String.class);
        domainMap.clear();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.length() > 0) {
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String area = iterator.next();
                        if (!TextUtils.isEmpty(area)) {
                            // If an area's value is not a JSON object, this throws. The catch then
                            // ends the loop for all remaining areas.
                            JSONObject hs = jsonObject.getJSONObject(area);
                            DomainConfig config = new DomainConfig();
                            config.uploadUrl = ensureScheme(hs.optString("upload"));
                            config.downloadUrl = ensureScheme(hs.optString("download"));
                            domainMap.put(area, config);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String ensureScheme(String host) {
        if (TextUtils.isEmpty(host)) {
            return host;
        }
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "https://" + host;
        }
        return host;
    }

    public synchronized void refreshDomains() {
        if (domainMap == null) {
            domainMap = new HashMap<>();
        }
        loadDomains(domainMap);
    }

    public synchronized String pickHost(boolean isUpload, String global, String defHost) {
        return defHost;
    }

    /**
     * needParseHttp is passed through as pickHost's isUpload flag, and the application host is the
     * default.
     */
    public synchronized String getServerHost(boolean needParseHttp, String global) {
        return pickHost(needParseHttp, global, AppContextHolder.getHost());
    }

    public synchronized String getUploadHost(boolean needParseHttp, String global) {
        return resolveHost(needParseHttp, global, AppContextHolder.getHost());
    }
}
