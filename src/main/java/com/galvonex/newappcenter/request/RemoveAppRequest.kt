/*
 * Removes an app from the user's own app list. getParams sends appId as the only parameter,
 * "appId". parse ignores the reply body and returns null, since no data is expected back.
 */
package com.galvonex.newappcenter.request

import com.melvenix.android.util.UrlUtils
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.Request

/**
 * 从我的应用中移除该应用
 */
class RemoveAppRequest(private val appId: String, listener: Response.ResponseCallback<Void>) : Request<Void>(1, UrlUtils.buildUrl("/gateway/appservice/manage/removeApp"), listener) {

    override fun parse(result: String): Void? {
        return null
    }

    override fun getParams(): Map<String, String> {
        return mapOf("appId" to appId)
    }
}
