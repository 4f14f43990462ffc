/*
 * Requests watermark settings for the current user's eid. The whole JSON response is mapped onto
 * WaterMarkInfo with the shared Gson instance.
 */
package com.galvonex.request

import com.melvenix.android.util.UrlUtils
import com.dornemex.eas.eclite.model.Me
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder
import com.galvonex.config.EnvConfig
import com.galvonex.domain.WaterMarkInfo
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import org.json.JSONObject

class GetWaterMarkInfoRequest(
    callback: Response.ResponseCallback<WaterMarkInfo>?
) : PureJSONRequest<WaterMarkInfo>(
    UrlUtils.buildUrl("/openaccess/openadmin/json/getWatermark"),
    callback
) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = super.getHeaders()
        headers["appkey"] = "YOUR_APP_KEY"
        headers["signature"] = EnvConfig.headerSignature()
        return headers
    }

    /**
     * The body holds only eid; if open_eid is null, JSONObject.put drops the key and the body is
     * {}.
     */
    override fun getPureJSON(): String {
        return JSONObject()
            .put("eid", Me.get().open_eid)
            .toString()
    }

    /**
     * Response keys must match WaterMarkInfo's property names for Gson to fill them; unmatched
     * keys are ignored.
     */
    override fun parse(result: String?): WaterMarkInfo {
        return GsonHolder.getDefaultGson()
            .fromJson(result, WaterMarkInfo::class.java)
    }

}
