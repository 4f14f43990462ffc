/*
 * Static entry points that fill a WebParamsBuilder from an app id, title, URL or request code and
 * hand it to WebActivity.start. Any field a method does not take keeps its builder default, such
 * as a null title and NO_RESULT_CODE. So only the two ForResult methods start the page for a
 * result, and only when the context is an Activity.
 */
package com.galvonex.web.ui;

import android.content.Context;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.XtMenu;
import com.galvonex.web.ui.WebParams.WebParamsBuilder;

/**
 * Desc: 启动web
 */
public class WebLauncher {

    /**
     * 打开hybrid页面
     */
    public static void openMenu(Context context, XtMenu xtMenu) {
        // A menu entry opens with its app id, name as title, and URL as urlParams.
        openAppPage(context, xtMenu.getAppid(), xtMenu.getName(), xtMenu.getUrl());
    }

    /**
     * Every other entry point ends here; the builder is built inside WebActivity.start.
     */
    public static void open(Context context, WebParamsBuilder builder) {
        WebActivity.start(context, builder);
    }

    public static void openForResult(Context context, String appid, String title, String url,
                                     int returnResultCode) {
        // The URL is stored as urlParams and returnResultCode becomes the request code. Passing
        // NO_RESULT_CODE (-1) starts the page normally.
        WebLauncher.open(context,
                new WebParamsBuilder()
                        .setAppId(appid)
                        .setTitle(title)
                        .setUrlParams(url)
                        .setStartReqCode(returnResultCode)
        );
    }

    /**
     * No app id is set, so WebParams.isShowMenu stays true under the default showMenu flag.
     */
    public static void openUrl(Context context, String url) {
        WebLauncher.open(context,
                new WebParamsBuilder()
                        .setUrlParams(url)
        );
    }

    public static void openApp(Context context, String appId) {
        WebLauncher.open(context,
                new WebParamsBuilder()
                        .setAppId(appId)
        );
    }

    public static void openUrlForResult(Context context, String url, String title,
                                        int resultCode) {
        WebLauncher.open(context,
                new WebParamsBuilder()
                        .setUrlParams(url)
                        .setTitle(title)
                        .setStartReqCode(resultCode)
        );
    }

    public static void openServiceHelp(Context context) {
        String title = ResourceUtils.getString(R.string.fag_myself_ll_service_left_text);
        // Opens a fixed app id with the localized service label as title and no URL params.
        WebLauncher.openAppTitled(context, "10826", title);
    }

    public static void openAppPage(Context context, String appId, String title, String urlParams) {
        open(context,
                new WebParamsBuilder()
                        .setAppId(appId)
                        .setTitle(title)
                        .setUrlParams(urlParams)
        );
    }

    public static void openUrlTitled(Context context, String url, String title) {
        open(context,
                new WebParamsBuilder()
                        .setUrlParams(url)
                        .setTitle(title)
        );
    }

    public static void openAppTitled(Context context, String appId, String title) {
        open(context,
                new WebParamsBuilder()
                        .setAppId(appId)
                        .setTitle(title)
        );
    }

    public static void openAppUrl(Context context, String appId, String url) {
        open(context,
                new WebParamsBuilder()
                        .setAppId(appId)
                        .setUrlParams(url)
        );
    }
}
