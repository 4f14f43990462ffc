/*
 * Serializable settings for one web page, carried in an Intent under the "WebParams" key. Fields
 * are set only through the nested builder. The builder starts from defaults, from the serialized
 * extra, or from separate intent extras when that extra is absent. Two getters derive their
 * result: getForceX5 applies fixed overrides first, and isShowMenu also requires an empty app id.
 */
package com.galvonex.web.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

import java.io.Serializable;

/**
 * Desc: Web参数
 */
public class WebParams implements Serializable {

    /**
     * Request code meaning "start without waiting for a result"; it is also the default for
     * startReqCode.
     */
    public static final int NO_RESULT_CODE = -1;
    private RecMessageItem recMsg = null;
    private int recMsgAttachIndex = 0;
    private String title;
    private boolean showMenu = true;
    private String appId;
    private String urlParams;
    private String groupId;
    private boolean postCloseEvent;//是否向外抛出web关闭事件
    /**
     * Boxed, so it stays null until setForceX5 is called, as distinct from an explicit true or
     * false.
     */
    private Boolean forceX5;
    private int startReqCode = NO_RESULT_CODE;
    private boolean disableYzjUserAgent;

    public String getAppId() {
        return appId;
    }

    public Boolean getForceX5() {
        // A fixed URL forces TRUE and a fixed app id forces FALSE. The URL test runs first, so it
        // wins when both match. Otherwise the stored value is returned, possibly null.
        if (TextUtils.equals(urlParams, "http://debugtbs.qq.com")) {
            return Boolean.TRUE;
        }
        if (TextUtils.equals(appId, "10137")) {
            return Boolean.FALSE;
        }
        return forceX5;
    }

    public String getGroupId() {
        return groupId;
    }

    public RecMessageItem getRecMsg() {
        return recMsg;
    }

    public int getRecMsgAttachIndex() {
        return recMsgAttachIndex;
    }

    public int getStartReqCode() {
        return startReqCode;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlParams() {
        return urlParams;
    }

    public boolean isDisableYzjUserAgent() {
        return disableYzjUserAgent;
    }

    public boolean isPostCloseEvent() {
        return postCloseEvent;
    }

    public boolean isShowMenu() {
        // The menu shows only when the flag is set and appId is null or empty. For example,
        // showMenu true with appId "10826" yields false.
        return showMenu && TextUtils.isEmpty(appId);
    }

    @Override
    public String toString() {
        return "WebParams{" +
                "recMsg=" + recMsg +
                ", recMsgAttachIndex=" + recMsgAttachIndex +
                ", title='" + title + '\'' +
                ", showMenu=" + showMenu +
                ", appId='" + appId + '\'' +
                ", urlParams='" + urlParams + '\'' +
                ", groupId='" + groupId + '\'' +
                ", postCloseEvent=" + postCloseEvent +
                ", forceX5=" + forceX5 +
                ", startReqCode=" + startReqCode +
                '}';
    }

    /**
     * The builder mutates a single WebParams, and build returns that same instance, so setter
     * calls made after build still change it.
     */
    public static class WebParamsBuilder {
        private WebParams params;

        public WebParamsBuilder() {
            params = new WebParams();
        }

        public WebParamsBuilder(Intent intent) {
            boolean hasParams = intent.hasExtra("WebParams");
            if (hasParams) {
                // An extra that is present but deserializes to null falls back to defaults instead
                // of leaving params null.
                params = (WebParams) intent.getSerializableExtra("WebParams");
                if (params == null) {
                    params = new WebParams();
                }
            } else {
                // Without the serialized extra, five fields come from separate extras. Absent
                // extras give null strings, false for postCloseEvent and true for showMenu, and
                // the other fields keep their defaults.
                params = new WebParams();
                params.appId = intent.getStringExtra("appid");
                params.urlParams = intent.getStringExtra("webviewUrl");
                params.title = intent.getStringExtra("titleName");
                params.postCloseEvent = intent.getBooleanExtra("postCloseEvent", false);
                params.showMenu = intent.getBooleanExtra("showMenu", true);
            }
        }

        public WebParamsBuilder setTitle(String title) {
            params.title = title;
            return this;
        }

        public WebParamsBuilder setAppId(String appId) {
            params.appId = appId;
            return this;
        }

        public WebParamsBuilder setUrlParams(String urlParams) {
            params.urlParams = urlParams;
            return this;
        }

        public WebParamsBuilder setRecMsg(RecMessageItem recMsg) {
            params.recMsg = recMsg;
            return this;
        }

        public WebParamsBuilder setGroup(Group group) {
            // A null group, or one whose groupId is null or empty, leaves the current groupId
            // unchanged.
            if (group != null && !TextUtils.isEmpty(group.groupId)) {
                params.groupId = group.groupId;
            }
            return this;
        }

        public WebParams build() {
            return params;
        }

        public WebParamsBuilder setShowMenu(boolean showMenu) {
            params.showMenu = showMenu;
            return this;
        }

        public WebParamsBuilder setForceX5(boolean forceX5) {
            params.forceX5 = forceX5;
            return this;
        }

        public WebParamsBuilder setDisableYzjUserAgent(boolean disableYzjUserAgent) {
            params.disableYzjUserAgent = disableYzjUserAgent;
            return this;
        }

        public WebParamsBuilder setRecMsgAttachIndex(int index) {
            params.recMsgAttachIndex = index;
            return this;
        }

        public WebParamsBuilder setStartReqCode(int reqCode) {
            params.startReqCode = reqCode;
            return this;
        }
    }
}
