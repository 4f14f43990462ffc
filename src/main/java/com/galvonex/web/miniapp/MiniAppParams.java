/*
 * Serializable launch settings for a mini app, carried between activities as an intent extra. The
 * Builder holds a single instance, and build() returns that same object, so setter calls on the
 * builder after build() still change it. The URL is derived from pid and appId when no explicit
 * URL is set.
 */
package com.galvonex.web.miniapp;

import android.content.Intent;
import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.model.HybridConstants;

import java.io.Serializable;

public class MiniAppParams implements Serializable {
    private String appId;
    private String pid;
    private String url;

    private String title;
    private String path;
    private String appName;
    private Boolean forceX5;
    /**
     * Defaults to false, so a params object built without setMultipleTask opens in the caller's
     * task.
     */
    private Boolean multipleTask = false;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public Boolean getForceX5() {
        return forceX5;
    }

    public String getPath() {
        return path;
    }

    public String getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        // An explicit URL wins. Otherwise, with pid "p1" and appId "a1", the result is
        // SCHEME_PREFIX + "p1@a1"; if either id is empty, the stored URL (possibly null) is
        // returned.
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pid)) {
            return HybridConstants.SCHEME_PREFIX + pid + "@" + appId;
        }
        return url;
    }

    public Boolean isMultipleTask() {
        return multipleTask;
    }

    @Override
    public String toString() {
        // path, appName and multipleTask are not included in this text.
        return "miniAppParams{" +
                " appId='" + appId + '\'' +
                ", pid='" + pid + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", forceX5=" + forceX5 +
                '}';
    }

    public static class Builder {
        private MiniAppParams params;

        public Builder() {
            params = new MiniAppParams();
        }

        public Builder(Intent intent) {
            // When the extra exists but reads back as null, an empty params object is used
            // instead. When the extra is absent, only "appid" is read and the URL becomes the
            // scheme prefix followed by that id.
            if (intent.hasExtra("miniAppParams")) {
                params = (MiniAppParams) intent.getSerializableExtra("miniAppParams");
                if (params == null) {
                    params = new MiniAppParams();
                }
            } else {
                params = new MiniAppParams();
                params.appId = intent.getStringExtra("appid");
                params.url = HybridConstants.SCHEME_PREFIX + params.appId;
            }
        }

        public Builder setUrl(String url) {
            params.url = url;
            return this;
        }

        public Builder setAppId(String appId) {
            params.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            params.appName = appName;
            return this;
        }

        public Builder setPath(String path) {
            params.path = path;
            return this;
        }

        public Builder setPid(String pid) {
            params.pid = pid;
            return this;
        }

        public MiniAppParams build() {
            return params;
        }

        public Builder setMultipleTask(boolean multipleTask) {
            params.multipleTask = multipleTask;
            return this;
        }
    }
}
