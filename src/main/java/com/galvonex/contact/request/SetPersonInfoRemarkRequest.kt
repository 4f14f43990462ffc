/*
 * Saves a remark for one person: the body holds the id and the remark text, and the reply is read
 * as a plain Boolean. The headers carry a fixed appkey and, when the runtime service is available,
 * its signature.
 */
package com.galvonex.contact.request

import com.melvenix.android.util.UrlUtils
import com.galvonex.android.service.IRuntimeService
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest

import org.json.JSONException
import org.json.JSONObject

public class SetPersonInfoRemarkRequest : PureJSONRequest<Boolean> {
    private val id: String
    private val remarks: String

    constructor(id: String, remarks: String, listener: Response.ResponseCallback<Boolean>) : super(
            UrlUtils.buildUrl("openaccess/contacts/setPersonInfoRemark"),
            listener) {
        this.id = id
        this.remarks = remarks
    }

    override fun parse(json: String?): Boolean {
        // Only the exact text "true" counts as success; null, "false", "TRUE" or a JSON object all
        // give false.
        return "true" == json
    }

    @Throws(JSONException::class)
    override fun getPureJSON(): String {
        val jSONObject: JSONObject = JSONObject()
        // putOpt skips a null key or value, but both fields are non-null Strings, so the body
        // always includes both.
        jSONObject.putOpt("id", id)
        jSONObject.putOpt("remark", remarks)
        return jSONObject.toString()
    }

    override fun getHeaders(): Map<String, String> {
        val headers = super.getHeaders()
        headers.put("appkey", "eHVudG9uZw")
        val runtimeService = ServiceLocator.getInstance().getService("runtime") as IRuntimeService?
        if (runtimeService != null) {
            headers.put("signature", runtimeService.headerSignature())
        }
        return headers
    }

}
