/*
 * Handles a bridge call from a JS page. It reports a localized parse error on the response when
 * the request has no params. Otherwise it passes the showAppSetting values to the
 * ConfigPortalCallback that the TypedJsOperation base supplies.
 */
package com.galvonex.portal.js.operation

import android.app.Activity
import com.melvenix.android.util.ResourceUtils
import com.jgxxjs.yzj.R
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import com.dornemex.xuntong.lightapp.runtime.sa.operation.TypedJsOperation
import com.galvonex.log.Logger
import org.json.JSONObject

class ConfigPortalOperation(activity: Activity, vararg extract: Any) :
    TypedJsOperation<ConfigPortalOperation.ConfigPortalCallback>(activity, *extract) {

    override fun handleData(req: BridgeRequest, resp: JsResponse, onConfigPortal: ConfigPortalCallback) {
        val jsonObject: JSONObject? = req.params
        // Without params the response is marked failed and the callback is not called.
        if (jsonObject == null) {
            resp.success = false
            resp.error = ResourceUtils.getString(R.string.analyse_params_error)
            return
        }
        // When the key is absent, nothing is called and the response is left unchanged.
        if (jsonObject.has("showAppSetting")) {
            Logger.d("ConfigPortalOperation", ": ")
            // optBoolean falls back to true if the value is not a boolean. optString gives an
            // empty string for a missing id or param.
            onConfigPortal.showAppSetting(
                jsonObject.optBoolean("showAppSetting", true),
                jsonObject.optString("appSettingAppId"),
                jsonObject.optString("appSettingUrlParam")
            )
        }
    }

    override fun getDataClass(): Class<ConfigPortalCallback> {
        return ConfigPortalCallback::class.java
    }

    companion object {

    }

    interface ConfigPortalCallback {
        fun showAppSetting(show: Boolean, appSettingAppId: String, appSettingUrlParam: String)
    }
}
