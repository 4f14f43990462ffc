/*
 * Handles a mini-app update-check request. With no params it fails silently with a message. When
 * params carry type "relaunch" it refreshes the mini-app context; any other type does nothing.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp

import android.app.Activity
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse

/**
 * Desc:小程序版本更新检查
 */

class UpdateCheckOperation constructor(
    activity: Activity?,
    vararg args: Any
) : BaseMiniAppOperation(activity, *args) {

    override fun handle(req: BridgeRequest, resp: JsResponse) {
        resp.pending = false
        super.handle(req, resp)
        val params = req.params
        if (params == null) {
            resp.failSilently("check update task action fail,request param is null!")
            return
        }
        if (params.optString("type") == "relaunch") {
            miniAppContext.refresh()
        }
    }
}
