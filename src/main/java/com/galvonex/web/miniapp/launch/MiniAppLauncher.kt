/*
 * Decides whether a light app launch should open as a mini app. It looks the app up through
 * AppCenterServiceFacade and starts MiniAppActivity only when the stored entity has its miniApp
 * flag set. Both methods return false so that the normal light app flow continues.
 */
package com.galvonex.web.miniapp.launch

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import com.galvonex.service.appcenter.AppCenterServiceFacade
import com.galvonex.web.core.WebLogHelper
import com.galvonex.web.miniapp.MiniAppActivity
import com.galvonex.web.miniapp.MiniAppParams

/**
 * @Description: 轻应用启动器
 */

object MiniAppLauncher {
    /**
     * 小程序兼容的应用，判断是否跳转小程序
     * @param activity Activity
     * @param appId 轻应用id
     * @param url 指定的URL
     * @return true 小程序已跳转处理，false 轻应用正常走流程
     */
    fun gotoMiniAppFromHttpUrl(activity: Activity, appId: String, url: String) : Boolean {
        val appEntity = AppCenterServiceFacade.appDaoQuery(appId)
        // An unknown app, an app without the miniApp flag, or an empty url falls back to the light
        // app flow.
        if (appEntity == null || !appEntity.miniApp || TextUtils.isEmpty(url)) return false
        val uri = Uri.parse(url)
        val target = uri.buildUpon().scheme("miniapp").authority(appId).build()
        WebLogHelper.log("miniapp httpUrlCompatGotoMiniApp,miniAppUri = $target")
        MiniAppActivity.start(activity, MiniAppParams.Builder().apply { setUrl(target.toString()) ; setAppId(appId) })
        return true
    }

    /**
     * 旧的兼容小程序的轻应用入口方法调用小程序
     * @param activity Activity
     * @param appId 轻应用id
     * @param url 指定的URL
     * @return true 小程序已跳转处理，false 轻应用正常走流程
     */
    fun gotoMiniAppFromLightApp(activity: Activity, appId: String, url : String) : Boolean {
        val appEntity = AppCenterServiceFacade.appDaoQuery(appId)
        // Unlike the http variant, the url is passed on unchanged, and it is not checked for
        // emptiness.
        if (appEntity == null || !appEntity.miniApp) return false
        WebLogHelper.log("miniapp lightAppcompatGotoMiniApp,appId = $appId")
        MiniAppActivity.start(activity, MiniAppParams.Builder().apply { setUrl(url) ; setAppId(appId) })
        return true
    }
}
