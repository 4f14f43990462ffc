/*
 * Sets the navigation bar title from a mini app call, using the NavigationController found among
 * the operation's arguments.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp

import android.app.Activity
import com.jgxxjs.yzj.R
import com.melvenix.android.util.ResourceUtils
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException
import com.dornemex.xuntong.lightapp.runtime.sa.callback.NavigationController
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import org.json.JSONException

/**
 * 描述：设置导航栏的标题
 *
 */
class SetNavTitleOperation(activity: Activity, vararg args: Any) : BaseMiniAppOperation(activity, *args) {

    @Throws(JSONException::class)
    override fun handle(req: BridgeRequest, resp: JsResponse) {
        super.handle(req, resp)
        // Without a controller an IllegalArgumentException is thrown, so params are never read.
        val navController = this.findArg(NavigationController::class.java) as NavigationController?

        navController ?: let { throw IllegalArgumentException(ResourceUtils.formatString(R.string.not_support_use, NavigationController::class.java.name)) }

        req.params?.let {
            // A missing title key leaves the bar and resp unchanged. Only null params set the
            // parse error and success = false, since the let block otherwise returns a non-null
            // Unit.
            if (it.has("title")) {
                navController.setTitle(it.optString("title"))
            }
        } ?: let {
            // 解析参数异常
            resp.error = ResourceUtils.getString(R.string.analyse_params_error)
            resp.success = false
            return
        }
    }

}
