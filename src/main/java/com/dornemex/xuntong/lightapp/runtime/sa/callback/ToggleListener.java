/*
 * Callback told when the calling page is shown or hidden, with a first-time flag and the request's
 * JsResponse.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

/**
 * 通过这个事件传递调用的page显示和隐藏
 *
 */

public interface ToggleListener {

	void onShow(boolean isFirst, JsResponse jsResponse);

	void onHide(boolean isFirst, JsResponse jsResponse);

}
