package com.dornemex.xuntong.lightapp.runtime.sa.bridge;

import android.webkit.ValueCallback;

/**
 * The page host the bridge talks back to: a web view that runs script on its UI thread.
 */
public interface BridgeHost {

    boolean post(Runnable action);

    void evaluateJs(String js, ValueCallback<String> callback);

    String getUrl();

    void reload();
}
