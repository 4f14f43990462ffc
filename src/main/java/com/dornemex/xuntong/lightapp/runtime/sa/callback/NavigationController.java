package com.dornemex.xuntong.lightapp.runtime.sa.callback;

import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

/**
 * 导航标题接口
 *
 */

public interface NavigationController {

    /**
     * 设置title
     *
     * @param title
     */
    void setTitle(String title);

    /**
     * 设置subtitle
     *
     * @param subtitle
     * @param red
     */
    void setSubtitle(String subtitle, String red);

    /**
     * 设置导航样式总的入口
     *
     * @param navMode
     */
    void setNavigationStyle(String navMode);


    /**
     * The host uses this to send the result back through the given response.
     */
    void sendResponse(JSONObject result, JsResponse jsResponse);
}
