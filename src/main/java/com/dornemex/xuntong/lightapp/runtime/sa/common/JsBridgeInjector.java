/*
 * Reads the bridge script from the app assets once, keeps it in a static field, and runs it in the
 * host page with a "javascript:" prefix, ignoring the evaluation result.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

import android.webkit.ValueCallback;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.dornemex.xuntong.lightapp.runtime.sa.common.io.AssetTool;

public class JsBridgeInjector {

    private static String cachedBridgeJs;
    private static String cachedUnusedJs;

    public static void injectBridge(BridgeHost host) {
        // 此JS负责WebView与JS SDK对接
        if (cachedBridgeJs == null) {
            cachedBridgeJs = new AssetTool(MelvenixApplication.getContext()).readAssetFile("yzjpublic/cloudhub-js-bridge-android.js");
        }
        host.evaluateJs("javascript:" + cachedBridgeJs, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }
}
