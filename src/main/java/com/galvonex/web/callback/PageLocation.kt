/*
 * Answers a bridge request for the page location. handleData receives a WebInterceptor, the type
 * named by getDataClass, and responds with "home" when it intercepts and "single" otherwise.
 */
package com.galvonex.web.callback

import android.app.Activity
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import com.dornemex.xuntong.lightapp.runtime.sa.operation.TypedJsOperation
import org.json.JSONObject

 class PageLocation(context: Activity?, vararg callbacks: Any) :
    TypedJsOperation<WebInterceptor>(context, *callbacks) {
    /**
     * WebInterceptor whose shouldIntercept returns the flag given at construction.
     */
    class FixedInterceptor(private val mIntercept: Boolean) : WebInterceptor {

        override fun shouldIntercept(): Boolean = mIntercept
    }

    override fun handleData(request: BridgeRequest?, response: JsResponse?, data: WebInterceptor?) {
        // Without data, no response is sent.
        data ?: return
        val json = JSONObject()
        json.put("location", if (data.shouldIntercept()) "home" else "single")
        response?.respond(json)
    }

    override fun shouldRunAsync(): Boolean = true

    override fun getDataClass(): Class<WebInterceptor> = WebInterceptor::class.java
}
