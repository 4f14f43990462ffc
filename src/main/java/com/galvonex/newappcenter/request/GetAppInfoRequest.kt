/*
 * Fetches one app's details by id. getPureJSON sends {"appId": id} to the getLightInfo endpoint,
 * and parse reads the reply as one JSON object and builds an AppEntity from it.
 */
package com.galvonex.newappcenter.request

import com.melvenix.android.util.UrlUtils
import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import com.galvonex.room.appcenter.AppEntity
import org.json.JSONObject

class GetAppInfoRequest(private val appId: String, listener: Response.ResponseCallback<AppEntity>?) :
        PureJSONRequest<AppEntity>(UrlUtils.buildUrl("/openaccess/lightapp/getLightInfo"), listener) {

    override fun getPureJSON(): String {
        val json = JSONObject()
        json.put("appId", appId)
        return json.toString()
    }

    override fun parse(result: String): AppEntity {
        // Any exception, whether from bad JSON or from AppEntity.parse, is rethrown as
        // ParseException, so callers only deal with one failure type.
        return try {
            AppEntity.parse(JSONObject(result))
        } catch (e: Exception) {
            throw ParseException(e)
        }
    }
}
