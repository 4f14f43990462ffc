/*
 * Searches the apps the user can manage. It sends the keyword as "key" with "type" fixed at "0".
 * The JSON array reply is parsed into AppEntity objects in order, and any failure is rethrown as
 * ParseException.
 */
package com.galvonex.newappcenter.request

import com.melvenix.android.util.UrlUtils
import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.Request
import com.galvonex.room.appcenter.AppEntity
import org.json.JSONArray

/**
 * 根据关键字搜索可管理的应用
 */
class SearchManageAppRequest(listener: Response.ResponseCallback<List<AppEntity>>) : Request<List<AppEntity>>(1, UrlUtils.buildUrl("/gateway/appservice/search/searchManageApp"), listener) {

    /**
     * Empty by default. getParams reads the current value, so set it before sending.
     */
    var keyword: String = ""

    override fun parse(dataJsonStr: String): List<AppEntity> {
        return try {
            val jsonArray = JSONArray(dataJsonStr)
            val result = ArrayList<AppEntity>()
            for (i in 0 until jsonArray.length()) {
                result.add(AppEntity.parse(jsonArray.getJSONObject(i)))
            }
            result
        } catch (e: Exception) {
            throw ParseException(e)
        }
    }

    override fun getParams(): Map<String, String> {
        // Only the keyword varies between calls; "type" is always the string "0".
        return mapOf("key" to keyword, "type" to "0")
    }
}
