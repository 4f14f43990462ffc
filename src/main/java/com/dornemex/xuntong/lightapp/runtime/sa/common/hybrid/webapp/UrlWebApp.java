/*
 * Serves an app by URL alone. load keeps the app id and succeeds only when mFirstLoadUrl has
 * already been set, and the getters report no zip, download URL, local path or backup URL.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp;

import android.content.Context;
import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.SetupFlow;

/**
 * A hybrid app that the server holds no package for: it is only an app id, loaded from the
 * first load URL set on it.
 */
public class UrlWebApp extends AbstractWebApp {

    private String appId;

    @Override
    public void load(Context context, String appId, SetupFlow setupFlow) {
        mContext = context;
        this.appId = appId;
        if (setupFlow == null) {
            return;
        }
        // mFirstLoadUrl must be set before load is called; null or empty gives error 404 with a
        // message naming the app id.
        if (TextUtils.isEmpty(mFirstLoadUrl)) {
            setupFlow.onSetupError(404, "no package for app " + appId, this);
        } else {
            setupFlow.onSetupSuccess(this);
        }
    }

    @Override
    public String getZipPath() {
        return null;
    }

    @Override
    public String getFirstLoadUrl() {
        return mFirstLoadUrl;
    }

    @Override
    public String getBaseServerPath() {
        return mBaseServerPath;
    }

    @Override
    public String getAppId() {
        // Null until load has run.
        return appId;
    }

    @Override
    public String getDownloadUrl() {
        return null;
    }

    @Override
    public String getLocalPath() {
        return null;
    }

    @Override
    public String getFirstLoadPath() {
        // Returns the same value as getFirstLoadUrl.
        return mFirstLoadUrl;
    }

    @Override
    public String getBackupUrl() {
        return null;
    }
}
