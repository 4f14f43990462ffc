/*
 * Loads the app list the user has set up, grouped as AppSortedEntity entries. The body identifies
 * the current user from Me: "personId" from its id and "eid" from its open_eid. Headers add a
 * fixed appkey, plus a signature when the runtime service is found. The reply array becomes one
 * AppSortedEntity per element.
 */
package com.galvonex.newappcenter.request

import com.melvenix.android.util.UrlUtils
import com.dornemex.eas.eclite.model.Me
import com.galvonex.android.service.IRuntimeService
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import com.galvonex.newappcenter.data.AppSortedEntity
import org.json.JSONArray
import org.json.JSONObject

/**
 * 查询用户设置的应用列表
 */
class UserSettingAppsRequest(listener: Response.ResponseCallback<List<AppSortedEntity>>?) :
        PureJSONRequest<List<AppSortedEntity>>(UrlUtils.buildUrl("/gateway/appservice/userapp/userSettingAppList"), listener) {

    override fun getHeaders(): MutableMap<String, String> {
        val result = super.getHeaders()
        result["appkey"] = "eHVudG9uZw"

        val runtimeService = ServiceLocator.getInstance().getService("runtime") as? IRuntimeService
        // The block runs only when the lookup and the cast both succeed. Otherwise the request
        // goes without a signature.
        runtimeService?.run {
            result["signature"] = headerSignature()
        }

        return result
    }

    override fun getPureJSON(): String {
        val json = JSONObject()
        // Me.get() is read when the body is built, not when the request is constructed, so the ids
        // match the Me state at send time.
        json.put("personId", Me.get().id)
        json.put("eid", Me.get().open_eid)
        return json.toString()
    }

    override fun parse(dataJsonStr: String): List<AppSortedEntity> {
        return try {
            val jsonArray = JSONArray(dataJsonStr)
            val result = ArrayList<AppSortedEntity>()
            for (i in 0 until jsonArray.length()) {
                val jsonItem = jsonArray.getJSONObject(i)
                // Elements are added in array order, so the groups keep the server's order.
                result.add(AppSortedEntity.fromJson(jsonItem))
            }
            result
        } catch (e: Exception) {
            // Any error, such as a non-array reply, a non-object element or a fromJson failure, is
            // rethrown as ParseException.
            throw ParseException(e)
        }
    }

}
