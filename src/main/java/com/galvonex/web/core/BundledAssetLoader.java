/*
 * Serves a fixed set of script files from the app's packaged assets instead of the network. One
 * lazily created instance holds a map from file name to asset path. loadAsset matches a URL's last
 * path segment against that map, opens the asset and passes the stream to the caller's
 * StreamDecoder.
 */
package com.galvonex.web.core;

import android.net.Uri;
import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.sa.utils.FileExtUtils;
import com.melvenix.android.config.MelvenixApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class BundledAssetLoader {
    private Map<String, String> assetMap = new HashMap<>();

    private BundledAssetLoader() {
        assetMap.put("zepto-1.1.4.min.js", "yzjpublic/zepto-1.1.4.min.js");
        assetMap.put("vue-1.0.27.min.js", "yzjpublic/vue-1.0.27.min.js");
        assetMap.put("qingjs.js", "yzjpublic/qingjs.js");
        assetMap.put("cloudhub-js-bridge-android.js", "yzjpublic/cloudhub-js-bridge-android.js");
    }

    private static class AssetLoaderHolder {
        private static BundledAssetLoader instance = new BundledAssetLoader();
    }

    public static BundledAssetLoader getInstance() {
        return AssetLoaderHolder.instance;
    }

    public <WRR> WRR loadAsset(String url, StreamDecoder<WRR> streamDecoder) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (assetMap.containsKey(uri.getLastPathSegment())) {
            String path = assetMap.get(uri.getLastPathSegment());
            try {
                InputStream ret = MelvenixApplication.getContext().getAssets().open(path);
                return streamDecoder.decode(FileExtUtils.getMimeType(url), "UTF-8", ret);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
