/*
 * Operations a web controller offers on top of RefreshHost: taking the app id and URL params, and
 * reacting to refresh requests.
 */
package com.galvonex.web.ui;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.RefreshHost;

/**
 * Desc:Web控制器相关操作 1. initParams初始化参数 2. refreshView刷新视图
 */
public interface WebControllerContract extends RefreshHost {

    void initParams(String appId, String urlParams);

    void onRefreshRequested();
}
