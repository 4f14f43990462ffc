/*
 * Searches the user's own apps by keyword. The keyword goes out as the "key" parameter, and the
 * reply, a JSON array, becomes AppEntity objects in the server's order.
 */
package com.galvonex.newappcenter.request

import com.melvenix.android.util.UrlUtils
import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.Request
import com.galvonex.room.appcenter.AppEntity
import org.json.JSONArray

/**
 * 搜索查询我的应用
 */
class SearchAppRequest(listener: Response.ResponseCallback<List<AppEntity>>) : Request<List<AppEntity>>(1, UrlUtils.buildUrl("/gateway/appservice/search/userApp"), listener) {

    /**
     * Empty by default. getParams reads the current value, so set it before the request is sent.
     */
    var keyword: String = ""

    override fun getParams(): Map<String, String> {
        return mapOf("key" to keyword)
    }

    override fun parse(result: String?): List<AppEntity> {
        return try {
            // A null or non-array body, or any element that is not an object, throws here. The
            // catch below turns that into ParseException.
            val jsonArr = JSONArray(result)
            val list = ArrayList<AppEntity>(jsonArr.length())
            for (i in 0 until jsonArr.length()) {
                list.add(AppEntity.parse(jsonArr.getJSONObject(i)))
            }
            list
        } catch (e: Exception) {
            throw ParseException(e)
        }
    }
}
