/*
 * Fetches config info and reduces the response to the two display flags under personProperty. They
 * are returned to the callback as PersonConfigInfoShowDetail.
 */
package com.galvonex.request

import com.melvenix.android.util.UrlUtils
import com.galvonex.config.EnvConfig
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.Request
import org.json.JSONObject

class GetConfigInfoRequest(
    callback: Response.ResponseCallback<GetConfigInfoRequest.PersonConfigInfoShowDetail>?
) : Request<GetConfigInfoRequest.PersonConfigInfoShowDetail>(
    0,
    UrlUtils.buildUrl("/gateway/openorg/v2/network/getConfigInfo"),
    callback
) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = super.getHeaders()
        // Adds the same appkey and signature headers as the other requests to the base set.
        headers["appkey"] = "YOUR_APP_KEY"
        headers["signature"] = EnvConfig.headerSignature()
        return headers
    }

    /**
     * A missing personProperty falls back to an empty object, and optBoolean gives false for
     * absent keys. For example, {"personProperty":{"showOrgInfo":true}} gives (true, false). A
     * body that is not JSON throws JSONException.
     */
    override fun parse(result: String?): PersonConfigInfoShowDetail {
        val personProperty = JSONObject(result)
                .optJSONObject("personProperty") ?: JSONObject()
        return PersonConfigInfoShowDetail(
                personProperty.optBoolean("showOrgInfo"),
                personProperty.optBoolean("showOrgJobInfo")
        )
    }

    /**
     * 个人信息显示属性
     */
    data class PersonConfigInfoShowDetail(
            val showOrgInfo: Boolean,
            val showOrgJobInfo: Boolean
    )
}
