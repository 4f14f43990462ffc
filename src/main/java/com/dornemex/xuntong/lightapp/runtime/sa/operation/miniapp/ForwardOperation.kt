/*
 * Hands a mini-app bridge request's params to a NavigationController that arrives among the
 * constructor's extra arguments. Both the params and the response go to its sendResponse. The
 * operation throws when no controller was supplied, and it marks the response failed when the
 * request has no params.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp

import android.app.Activity
import com.jgxxjs.yzj.R
import com.melvenix.android.util.ResourceUtils
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException
import com.dornemex.xuntong.lightapp.runtime.sa.callback.NavigationController
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse

/**
 * 将请求参数交给 [NavigationController] 处理
 */
class ForwardOperation constructor (
    activity: Activity,
    vararg args: Any
) : BaseMiniAppOperation(activity, *args) {
    override fun handle(req: BridgeRequest, resp: JsResponse) {
        resp.pending = true
        super.handle(req, resp)

        // When findArg yields no NavigationController, this throws the bridge's own
        // IllegalArgumentException, not Kotlin's, with a localized not-supported message naming
        // the class.
        val navigationController =
            findArg(NavigationController::class.java) as NavigationController?
                ?: throw IllegalArgumentException(
                    ResourceUtils.formatString(
                        R.string.not_support_use,
                        NavigationController::class.java.name
                    )
                )
        val params = req.params
        // Null params never reach the controller. The response is marked unsuccessful with a
        // localized parse-error message instead.
        if (params != null) {
            navigationController.sendResponse(params, resp)
        } else {
            resp.setSuccess(false)
            resp.setError(ResourceUtils.getString(R.string.analyse_params_error))
        }
    }
}
