/*
 * Saves the user's app ordering. Call setOrderData first. It splits the apps of every category
 * into visible and hidden id lists, in list order, and getPureJSON sends them as "apps" and
 * "hideApps". Headers add a fixed appkey, plus a signature when the runtime service is found. The
 * reply body is ignored.
 */
package com.galvonex.newappcenter.request

import com.melvenix.android.util.UrlUtils
import com.galvonex.android.service.IRuntimeService
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.log.Logger
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import com.galvonex.newappcenter.data.AppSortedEntity
import com.galvonex.room.appcenter.AppEntity
import org.json.JSONArray
import org.json.JSONObject

/**
 * 保存用户应用排序
 */
class SaveUserOrderRequest(listener: Response.ResponseCallback<Void>) : PureJSONRequest<Void>(UrlUtils.buildUrl("/gateway/appservice/order/savePersonalOrder"), listener) {

    /**
     * Both lists start empty, so sending without calling setOrderData posts two empty arrays.
     */
    private var apps = JSONArray()
    private var hideApps = JSONArray()

    override fun getHeaders(): MutableMap<String, String> {
        val result = super.getHeaders()
        result["appkey"] = "eHVudG9uZw"

        val runtimeService = ServiceLocator.getInstance().getService("runtime") as? IRuntimeService
        runtimeService?.apply {
            result["signature"] = headerSignature()
        }

        return result
    }

    override fun getPureJSON(): String {
        val json = JSONObject()
        json.put("apps", apps)
        json.put("hideApps", hideApps)
        return json.toString()
    }

    override fun parse(result: String): Void? {
        return null
    }

    fun setOrderData(appCategoryList: List<AppSortedEntity>) {
        // New arrays on each call, so a second call replaces the earlier data instead of appending
        // to it.
        apps = JSONArray()
        hideApps = JSONArray()
        appCategoryList.forEach {
            it.apps.forEach { app ->
                val appItem = app as AppEntity
                // Example: categories [A visible, B hidden] and [C visible] give apps [A, C] and
                // hideApps [B].
                if (appItem.hidden) {
                    hideApps.put(appItem.appId)
                } else {
                    apps.put(appItem.appId)
                }
            }
        }
        Logger.i("SaveUserOrderRequest", "hideApps size=${hideApps.length()}; apps size=${apps.length()}")
    }
}
