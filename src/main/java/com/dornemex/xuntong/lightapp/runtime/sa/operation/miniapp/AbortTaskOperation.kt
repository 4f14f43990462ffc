/*
 * Handles a bridge request that names a request id and a type, and when the type is "abort" asks
 * NetworkManager to cancel the request with that id. A missing params object or an empty id
 * answers with a silent failure.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp

import android.app.Activity
import android.text.TextUtils
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import com.galvonex.networksdk.network.NetworkManager

/**
 * 取消请求
 */
class AbortTaskOperation(activity: Activity?, vararg args: Any) : BaseMiniAppOperation(activity, *args) {

    override fun handle(req: BridgeRequest, resp: JsResponse) {
        resp.setPending(false)
        super.handle(req, resp)
        val reqParams = req.params ?: let {
            resp.failSilently("request task action fail,request param is null!")
            return
        }
        val reqId = reqParams.getString("id")
        if (TextUtils.isEmpty(reqId)) {
            resp.failSilently("request task action fail,request id is empty!")
            return
        }
        val type = reqParams.optString("type")
        // Any type other than "abort" returns without calling the response, so only the two checks
        // above produce an answer.
        if (type == "abort") {
            NetworkManager.getInstance().cancelRequest(reqId)
            return
        }
    }
}
