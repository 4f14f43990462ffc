/*
 * Contract for a loaded web app: two load paths, one from a package entity and one from an app id
 * alone, plus getters for the zip, entry page, intercept path, routes and metadata, and setters
 * that override them.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.HybridAppEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridItemInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.SetupFlow;
import com.galvonex.common.util.FileDirUtil;

import java.util.List;

public interface HybridAppInfo extends HybridItemInfo {
    /**
     * As an interface field this is a constant computed once, when the interface is initialized,
     * so the application context must already exist by then.
     */
    String cacheDir = FileDirUtil.getDir(MelvenixApplication.getContext(), "HybridApp").getAbsolutePath();

    void load(Context context, HybridAppEntity appEntity, SetupFlow setupFlow);

    void load(Context context, String appId, SetupFlow setupFlow);

    String getZipPath();

    String getFirstLoadUrl();

    String getBaseServerPath();

    List<Pair<String, String>> getRouters();

    String getAppId();

    Bitmap getIcon();

    String getAppName();

    Integer getChannel();

    String getMd5();

    Integer getVersion();

    void setRouters(String routers);

    void setBaseServerPath(String baseServerPath);

    void setFirstLoadUrl(String firstLoadUrl);

}
