/*
 * Loads every app the user has, grouped as AppSortedEntity entries. The body carries no fields.
 * The headers add a fixed appkey, plus a signature when the runtime service is registered. parse
 * builds one AppSortedEntity per element of the reply array, keeping their order.
 */
package com.galvonex.newappcenter.request

import com.melvenix.android.util.UrlUtils
import com.galvonex.android.service.IRuntimeService
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import com.galvonex.newappcenter.data.AppSortedEntity
import org.json.JSONArray
import org.json.JSONObject

/**
 * 查询用户的全部应用列表
 */
class UserAllAppsRequest(listener: Response.ResponseCallback<List<AppSortedEntity>>?) :
        PureJSONRequest<List<AppSortedEntity>>(UrlUtils.buildUrl("/gateway/appservice/userapp/userAllApps"), listener) {

    override fun getHeaders(): MutableMap<String, String> {
        val result = super.getHeaders()
        result["appkey"] = "eHVudG9uZw"

        // If no "runtime" service is registered, or it is not an IRuntimeService, the cast gives
        // null and no signature header is added.
        val runtimeService = ServiceLocator.getInstance().getService("runtime") as? IRuntimeService
        runtimeService?.run {
            result["signature"] = headerSignature()
        }

        return result
    }

    override fun getPureJSON(): String {
        // Sends the text "{}" as the body rather than an empty one.
        val json = JSONObject()
        return json.toString()
    }

    override fun parse(dataJsonStr: String): List<AppSortedEntity> {
        return try {
            val jsonArray = JSONArray(dataJsonStr)
            val result = ArrayList<AppSortedEntity>()
            for (i in 0 until jsonArray.length()) {
                val jsonItem = jsonArray.getJSONObject(i)
                result.add(AppSortedEntity.fromJson(jsonItem))
            }
            result
        } catch (e: Exception) {
            // Any failure becomes a ParseException: the reply is not an array, an element is not
            // an object, or AppSortedEntity.fromJson throws.
            throw ParseException(e)
        }
    }

}
