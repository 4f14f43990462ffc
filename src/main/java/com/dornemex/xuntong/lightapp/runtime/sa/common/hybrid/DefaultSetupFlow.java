/*
 * Turns the results of a hybrid app setup into the URL the page should load first. Each SetupFlow
 * callback moves to the main thread through a Handler, picks a base URL and passes it through
 * appendUrlParam. That method merges in the urlParam given at construction and reports the result
 * to the listener. On success the listener gets the app info first, then the URL. On error a URL
 * is produced only when the info has a first-load address starting with http.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.galvonex.log.Logger;

public class DefaultSetupFlow implements SetupFlow {

    protected SetupListener listener;
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());
    private String urlParam;

    public DefaultSetupFlow(SetupListener listener, String urlParam) {
        this.listener = listener;
        this.urlParam = urlParam;
    }

    @Override
    public void onSetupError(int code, String msg, final HybridAppInfo info) {
        Logger.e("DefaultSetupFlow", "onSetupError " + msg);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (info != null && !TextUtils.isEmpty(info.getFirstLoadUrl()) && info.getFirstLoadUrl().startsWith("http")) {
                    appendUrlParam(info.getFirstLoadUrl());
                }
            }
        });
    }

    @Override
    public void onSetupSuccess(final HybridAppInfo info) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataItemReady(info);
                String url = info.getFirstLoadUrl();
                appendUrlParam(url);
                Logger.f("hybrid", "onAvailable dataItem = " + info.getAppId() + " | ver = " + info.getVersion() + " | firstLoadPath = " + info.getFirstLoadUrl());
            }
        });
    }

    @Override
    public void onSetupFromNet(final String url, HybridItemInfo itemInfo) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                appendUrlParam(url);
                Logger.f("hybrid", "onSetupFromNet url:" + url);
            }
        });
    }


    public String getUrlParam() {
        return urlParam;
    }

    /**
     * If urlParam is empty, url is kept. If urlParam starts with http, it replaces url. If it
     * starts with #, /, ? or &, it is appended, dropping its first character when url ends with #,
     * ? or &, or ends with / while urlParam starts with / or &. Anything else is joined with &
     * when url has a ? after position 0, and with ? otherwise. Example: "a.html?x=1" with "y=2"
     * gives "a.html?x=1&y=2", and "a/" with "/b" gives "a/b".
     */
    protected String appendUrlParam(String url) {
        if (!TextUtils.isEmpty(urlParam)) {
            if (urlParam.startsWith("http")) {
                url = urlParam;
            } else {
                if (urlParam.startsWith("#") || urlParam.startsWith("/") || urlParam.startsWith("?") || urlParam.startsWith("&")) {
                    if (!TextUtils.isEmpty(url) && (url.endsWith("#") || (url.endsWith("/") && !urlParam.startsWith("?") && !urlParam.startsWith("#")) || url.endsWith("?") || url.endsWith("&"))) {
                        url = url + urlParam.substring(1);
                    } else {
                        url = url + urlParam;
                    }
                } else {
                    if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
                        url = url + "&" + urlParam;
                    } else {
                        url = url + "?" + urlParam;
                    }
                }
            }
        }
        // The listener is notified on every path, including when urlParam is empty and url comes
        // back unchanged.
        listener.onUrlReady(url);
        return url;
    }

    public interface SetupListener {

        void onDataItemReady(HybridAppInfo dataItem);

        void onUrlReady(String firstLoadPath);
    }

}
