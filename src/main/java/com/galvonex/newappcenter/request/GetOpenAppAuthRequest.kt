/*
 * Asks for an app's open-app authorization, returned as an AppPermissionEntity. Callers set appId
 * before the body is built. The headers carry a fixed appkey and, when the runtime service is
 * found, a signature. Gson maps the reply.
 */
package com.galvonex.newappcenter.request

import com.google.gson.Gson
import com.melvenix.android.util.UrlUtils
import com.galvonex.android.service.IRuntimeService
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import com.galvonex.newappcenter.data.AppPermissionEntity
import org.json.JSONObject

class GetOpenAppAuthRequest(listener: Response.ResponseCallback<AppPermissionEntity>?) : PureJSONRequest<AppPermissionEntity>(UrlUtils.buildUrl("/openaccess/lightapp/getOpenAppAuth"), listener) {

    /**
     * Read when getPureJSON runs. If it is still null, org.json's put drops the key, so the body
     * is just {}.
     */
    var appId: String? = null

    override fun getHeaders(): MutableMap<String, String> {
        val result = super.getHeaders()
        result["appkey"] = "eHVudG9uZw"

        // The safe cast gives null when no "runtime" service is registered or it has another type,
        // and the request then goes without a signature header.
        val runtimeService = ServiceLocator.getInstance().getService("runtime") as? IRuntimeService
        runtimeService?.run {
            result["signature"] = headerSignature()
        }

        return result
    }

    override fun getPureJSON(): String {
        val json = JSONObject()
        json.put("appId", appId)
        return json.toString()
    }

    override fun parse(result: String): AppPermissionEntity {
        // Unlike the other parsers here, errors from Gson are not wrapped in ParseException.
        return Gson().fromJson(result, AppPermissionEntity::class.java)
    }
}
