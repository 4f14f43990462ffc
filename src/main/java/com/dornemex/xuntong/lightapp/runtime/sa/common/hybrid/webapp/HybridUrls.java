/*
 * Wraps a MiniAppPackage so it can be used where an AbstractWebApp is expected, reading each
 * answer from the package on every call rather than copying it. load reports the package's
 * availability to the SetupFlow. The URL getters prefer values set on the base class and fall back
 * to the package, and the path getters return values from the package config's window.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.SetupFlow;
import com.jgxxjs.yzj.R;
import com.galvonex.web.miniapp.data.MiniAppConfig;
import com.galvonex.web.miniapp.data.MiniAppPackage;

/**
 * A mini app package seen as a hybrid app. Like ZipWebApp, the item paths carry the title bar
 * look: text style, background colour and navigation style of the package's window config.
 */
public class HybridUrls extends AbstractWebApp {

    private final MiniAppPackage pkg;

    public HybridUrls(MiniAppPackage pkg) {
        this.pkg = pkg;
    }

    @Override
    public void load(Context context, String appId, SetupFlow setupFlow) {
        mContext = context;
        // mContext is stored first, so even a call without a SetupFlow leaves the context set;
        // with no SetupFlow nothing is reported.
        if (setupFlow == null) {
            return;
        }
        if (pkg.isAvailable()) {
            setupFlow.onSetupSuccess(this);
        } else {
            setupFlow.onSetupError(404, context.getString(R.string.mini_app_not_installed, appId), this);
        }
    }

    /**
     * Null when the package has no config, and each window getter below then returns null; the
     * config is looked up twice per getter call.
     */
    private MiniAppConfig.Window window() {
        MiniAppConfig config = pkg.getAppConfig();
        return config == null ? null : config.getWindow();
    }

    @Override
    public String getZipPath() {
        return pkg.getSourceFile() == null ? null : pkg.getSourceFile().getAbsolutePath();
    }

    @Override
    public String getFirstLoadUrl() {
        // A first load URL set on this object wins when it is non-empty; null or "" falls back to
        // pkg.resolveRealUrl().
        return TextUtils.isEmpty(mFirstLoadUrl) ? pkg.resolveRealUrl() : mFirstLoadUrl;
    }

    @Override
    public String getBaseServerPath() {
        return TextUtils.isEmpty(mBaseServerPath) ? pkg.getEntryUrl() : mBaseServerPath;
    }

    @Override
    public String getAppId() {
        return pkg.getAppId();
    }

    @Override
    public String getAppName() {
        return pkg.getAppConfig() == null ? null : pkg.getAppConfig().getAppName();
    }

    @Override
    public Bitmap getIcon() {
        return pkg.getLogo();
    }

    @Override
    public String getDownloadUrl() {
        return pkg.getUrl();
    }

    @Override
    public String getLocalPath() {
        return window() == null ? null : window().getNavigationBarBackgroundColor();
    }

    @Override
    public String getFirstLoadPath() {
        return window() == null ? null : window().getNavigationBarTextStyle();
    }

    @Override
    public String getBackupUrl() {
        return window() == null ? null : window().getNavigationStyle();
    }
}
