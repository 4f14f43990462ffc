/*
 * Holds a mini app's configuration as plain mutable fields: identity strings (appId, appName,
 * logo), a nested Window of display settings, a nested Entries with a single mobile entry, and two
 * string maps for location rules and routes. Every field is null, or false for the pull-down flag,
 * until its setter runs, and nothing here checks or fills a value. Getters return the stored
 * references themselves, so a caller that changes a returned map changes this object's state.
 * toString renders the nested Window and Entries through their own toString.
 */
package com.galvonex.web.miniapp.data;

import com.galvonex.request.IProguardKeeper;

import java.util.Map;

/**
 * MiniApp 配置文件对应的数据类
 *
 */

public final class MiniAppConfig implements IProguardKeeper {
    private String appId;
    private String appName;
    private String logo;
    private Window window;
    private Entries entries;
    /**
     * One level of key/value strings. It may be null if never set, and keys or values are stored
     * as given.
     */
    private Map<String, String> locationRules;
    /**
     * Two-level map: each outer key leads to its own inner key/value map. Either level may be
     * null, since nothing here builds or checks it.
     */
    private Map<String, Map<String, String>> routes;

    public final String getAppId() {
        return this.appId;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final Entries getEntries() {
        return this.entries;
    }

    public final Map<String, String> getLocationRules() {
        return this.locationRules;
    }

    public final String getLogo() {
        return this.logo;
    }

    public final Map<String, Map<String, String>> getRoutes() {
        return this.routes;
    }

    public final Window getWindow() {
        return this.window;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final void setEntries(Entries entries) {
        this.entries = entries;
    }

    public final void setLocationRules(Map<String, String> locationRules) {
        this.locationRules = locationRules;
    }

    public final void setLogo(String logo) {
        this.logo = logo;
    }

    public final void setRoutes(Map<String, Map<String, String>> routes) {
        this.routes = routes;
    }

    public final void setWindow(Window window) {
        this.window = window;
    }

    /**
     * Built with string concatenation, so null fields print as the text null, and window and
     * entries expand inline, for example window=Window(navigationBarBackgroundColor=null, ...).
     */
    public String toString() {
        return "MiniAppConfig(appId=" + this.appId
                + ", appName=" + this.appName
                + ", logo=" + this.logo
                + ", window=" + this.window
                + ", entries=" + this.entries
                + ", locationRules=" + this.locationRules
                + ", routes=" + this.routes
                + ")";
    }

    /**
     * Display settings for the app window. All strings are stored verbatim, with no check of
     * colour or style format.
     */
    public static final class Window implements IProguardKeeper {
        private String navigationBarBackgroundColor;
        private String navigationBarTextStyle;
        private String navigationStyle;
        private String backgroundColor;
        private String backgroundTextStyle;
        /**
         * Defaults to false. Under JavaBeans naming, the
         * isEnablePullDownRefresh/setEnablePullDownRefresh pair exposes it as the property
         * enablePullDownRefresh, not under the field's own name.
         */
        private boolean isEnablePullDownRefresh;

        public final String getBackgroundColor() {
            return this.backgroundColor;
        }

        public final String getBackgroundTextStyle() {
            return this.backgroundTextStyle;
        }

        public final String getNavigationBarBackgroundColor() {
            return this.navigationBarBackgroundColor;
        }

        public final String getNavigationBarTextStyle() {
            return this.navigationBarTextStyle;
        }

        public final String getNavigationStyle() {
            return this.navigationStyle;
        }

        public final boolean isEnablePullDownRefresh() {
            return this.isEnablePullDownRefresh;
        }

        public final void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public final void setBackgroundTextStyle(String backgroundTextStyle) {
            this.backgroundTextStyle = backgroundTextStyle;
        }

        public final void setEnablePullDownRefresh(boolean isEnablePullDownRefresh) {
            this.isEnablePullDownRefresh = isEnablePullDownRefresh;
        }

        public final void setNavigationBarBackgroundColor(String navigationBarBackgroundColor) {
            this.navigationBarBackgroundColor = navigationBarBackgroundColor;
        }

        public final void setNavigationBarTextStyle(String navigationBarTextStyle) {
            this.navigationBarTextStyle = navigationBarTextStyle;
        }

        public final void setNavigationStyle(String navigationStyle) {
            this.navigationStyle = navigationStyle;
        }

        public String toString() {
            return "Window(navigationBarBackgroundColor=" + this.navigationBarBackgroundColor
                    + ", navigationBarTextStyle=" + this.navigationBarTextStyle
                    + ", navigationStyle=" + this.navigationStyle
                    + ", backgroundColor=" + this.backgroundColor
                    + ", backgroundTextStyle=" + this.backgroundTextStyle
                    + ", isEnablePullDownRefresh=" + this.isEnablePullDownRefresh
                    + ")";
        }
    }

    /**
     * Wraps only the mobile entry string, which is null until setMobile is called.
     */
    public static final class Entries implements IProguardKeeper {
        private String mobile;

        public final String getMobile() {
            return this.mobile;
        }

        public final void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String toString() {
            return "Entries(mobile=" + this.mobile + ")";
        }
    }
}
