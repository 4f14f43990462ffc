/*
 * Replies to a mini-app bridge request with one JSON object describing the mini app and the host
 * app. It gathers the mini app's name and logo from the app center record for appId, then adds the
 * host app's name, the current language code, the server host, the host version and the fixed
 * platform "android".
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp

import android.app.Activity
import com.melvenix.android.config.AppConfig
import com.melvenix.android.util.ResourceUtils
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import com.galvonex.language.LanguageSettings
import com.galvonex.service.appcenter.AppCenterServiceFacade
import io.agora.rtc.R
import org.json.JSONObject

/**
 * Desc: 获取微应用相关的信息
 */

class AppInfoOperation constructor (
    activity: Activity?,
    vararg args: Any
) : BaseMiniAppOperation(activity, *args) {

    override fun handle(req: BridgeRequest, resp: JsResponse) {
        resp.pending = true
        super.handle(req, resp)
        // Both stay null when appDaoQuery finds no record for appId, and putOpt then leaves
        // appName and logo out of the JSON instead of writing null.
        var appName: String? = null
        var appIcon: String? = null
        AppCenterServiceFacade.appDaoQuery(appId)?.apply {
            appName = this.appName
            appIcon = this.appLogo
        }
        // 手机app的名字
        val productName = ResourceUtils.getString(R.string.app_name)
        // 当前环境的服务器地址
        val origin = AppConfig.host
        val language = LanguageSettings.getCurrentLanguage().language
        // Keeps only the text before the first hyphen, e.g. "5.2.1-beta" becomes "5.2.1". A name
        // without a hyphen is kept whole.
        val version = ResourceUtils.getVersionName().split("-").first()
        JSONObject().apply {
            putOpt("appId", appId)
            putOpt("appName", appName)
            putOpt("productName", productName)
            putOpt("language", language)
            putOpt("origin", origin)
            putOpt("version", version)
            putOpt("platform", "android")
            putOpt("logo", appIcon)
        }.let {
            response.succeed(it, true)
        }
    }
}
