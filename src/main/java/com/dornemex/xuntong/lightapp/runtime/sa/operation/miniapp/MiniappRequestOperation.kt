/*
 * Serves a mini app's HTTP request call: handle checks the bridge parameters, builds an
 * HttpChannelRequest and enqueues it on NetworkManager, then returns with no result. The outcome
 * reaches the JS side later through HttpResponseCallback. It fills the respData object created in
 * handle with status code, headers and body, then completes the same JsResponse. A failed check
 * ends the call through failSilently before anything is enqueued, and a JSONException while
 * building is reported through failAndDispatch.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp

import android.app.Activity
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.melvenix.android.util.StringUtils2
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.request.ChannelResponse
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.request.HttpChannelRequest
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response
import org.json.JSONException
import org.json.JSONObject

class MiniappRequestOperation(activity: Activity?, vararg args: Any) : BaseMiniAppOperation(activity, *args) {

    // 0 = GET, 1 = POST; anything else falls back to GET
    private fun httpMethodCode(method: String): Int {
        return if (method == "GET") 0 else if (method == "POST") 1 else 0
    }

    @Throws(JSONException::class)
    override fun handle(req: BridgeRequest, resp: JsResponse) {
        // Marked pending first, because the answer is sent from the network callback after handle
        // has returned.
        resp.pending = true
        super.handle(req, resp)
        val params = req.params
        if (params == null) {
            resp.failSilently("request task fail,request param is null!")
            return
        }

        try {
            val url = params.optString("url")
            if (TextUtils.isEmpty(url)) {
                resp.failSilently("request task fail,request url is null!")
                return
            }
            if (!StringUtils2.isHttpUrl(url)) {
                resp.failSilently("request task fail,illegal http request url!")
                return
            }
            val reqId = params.optString("id")
            val method = params.optString("method", "GET")
            val dataObj = params.optJSONObject("data")
            val dataEmpty = TextUtils.isEmpty(params.optString("data"))
            // data is sent as text. It is the raw value when optString gives non-empty text,
            // otherwise a JSON object's or array's text, or null when neither is present. A JSON
            // object is also handed to setParams below.
            val data = if (!dataEmpty) params.optString("data")
            else params.optJSONObject("data")?.toString() ?: params.optJSONArray("data")?.toString()
            val headerObj = params.optJSONObject("header")
            val header: MutableMap<String, String>? = if (headerObj != null)
                // The TypeToken subclass keeps the Map<String, String> type that generic erasure
                // would hide from Gson. With no header object, an empty mutable map is used.
                GsonHolder.getNullSerializingGson().fromJson(headerObj.toString(), HeaderMapType().type)
            else null
            val requestHeaders = header ?: mutableMapOf()
            val m = method.uppercase()
            val httpMethodCode = httpMethodCode(m)
            val respData = JSONObject()
            val request = HttpChannelRequest(httpMethodCode, url, HttpResponseCallback(respData, resp)).apply {
                setRequestId(reqId)
                setHeader(requestHeaders)
                dataObj?.apply { setParams(this) }
                setData(data)
                // Only these three spellings are tried. {"Content-Type": "text/plain"} gives
                // text/plain, while no header or a spelling such as "content-Type" gives
                // application/json.
                val ct = (requestHeaders.run {
                    this["content-type"] ?: this["Content-Type"] ?: this["CONTENT-TYPE"]
                } ?: "application/json")
                setContentType(ct)
            }
            NetworkManager.getInstance().enqueue(request)
        } catch (e: JSONException) {
            resp.failAndDispatch(e.message, true)
        }
    }

    private class HeaderMapType : TypeToken<Map<String, String>>()

    private class HttpResponseCallback(val respData: JSONObject, val response: JsResponse) : Response.ResponseCallback<ChannelResponse>() {
        fun handleResult(result: ChannelResponse) {
            respData.put("statusCode", result.statusCode)
            // Response headers become a nested JSON object, and putOpt leaves data out when result
            // is null.
            respData.put("header", JSONObject(result.header))
            respData.putOpt("data", result.result)
            response.succeed(respData, true)
        }

        override fun onFailure(exception: NetworkException) {
            // Failure fills error code, success flag and message before dispatch(true), mirroring
            // succeed(respData, true) on the success path.
            response.errorCode = exception.errorCode
            response.setSuccess(false)
            response.error = exception.errorMessage
            response.dispatch(true)
        }

        override fun onSuccess(data: ChannelResponse) {
            handleResult(data)
        }
    }
}
