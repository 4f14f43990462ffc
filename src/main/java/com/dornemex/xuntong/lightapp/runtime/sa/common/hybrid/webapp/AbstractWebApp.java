/*
 * Base for web app loaders, with do-nothing or null answers for most of HybridAppInfo so
 * subclasses override only what they support. The two setters store overrides in package-visible
 * fields that ZipWebApp prefers over its entity's values whenever they are non-empty.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.melvenix.android.domain.HybridAppEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.SetupFlow;

import java.util.List;

public abstract class AbstractWebApp implements HybridAppInfo {
    String mBaseServerPath;
    String mFirstLoadUrl;
    protected Context mContext;

    @Override
    public List<Pair<String, String>> getRouters() {
        return null;
    }

    @Override
    public String getBaseServerPath() {
        return null;
    }

    /**
     * Both load overloads do nothing here; a subclass that supports a source must override the
     * matching one.
     */
    @Override
    public void load(Context context, HybridAppEntity appEntity, SetupFlow setupFlow) {
    }

    @Override
    public void load(Context context, String appId, SetupFlow setupFlow) {

    }

    @Override
    public Bitmap getIcon() {
        return null;
    }

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public Integer getChannel() {
        return null;
    }

    @Override
    public String getMd5() {
        return null;
    }

    @Override
    public Integer getVersion() {
        return null;
    }

    @Override
    public void setRouters(String routers) {

    }

    @Override
    public void setBaseServerPath(String baseServerPath) {
        mBaseServerPath = baseServerPath;
    }

    @Override
    public void setFirstLoadUrl(String firstLoadUrl) {
        mFirstLoadUrl = firstLoadUrl;
    }
}
