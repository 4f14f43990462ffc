/*
 * Exposes navigation as a named service. Light-app and scheme opening go to SchemeRouter, and
 * forward passes its share parameters to ActivityIntentTools.openWithParams. newService returns
 * the provider itself, so every caller shares one instance, which holds no state.
 */
package com.galvonex.service.provider

import android.app.Activity
import android.content.Context
import com.melvenix.android.util.ActivityIntentTools
import com.melvenix.android.util.SchemeRouter
import com.galvonex.android.service.base.IYzjProvider
import com.galvonex.service.INavigationService

internal class NavigationProvider : INavigationService, IYzjProvider<INavigationService> {

    override fun getServiceName(): String = "INavigationService"

    override fun newService(context: Context?): NavigationProvider = this

    override fun applyOptions(context: Context?) {
        // do nothings
    }

    override fun goToLightApp(context: Context, appId: String?, path: String?, query: String?) {
        // query fills two argument positions of openUri, and the last argument is null.
        SchemeRouter.openUri(context, appId, path, query, query, null)
    }

    override fun parseScheme(context: Context, scheme: String?) {
        SchemeRouter.openScheme(context, scheme, null)
    }

    override fun forward(activity: Activity, title: String?,
                         subTitle: String?, url: String?,
                         logo: String?, bussinesstype: String?,
                         bussinessId: String?, requestCode: Int) {
        ActivityIntentTools.openWithParams(activity, title, subTitle, url, logo, bussinesstype, bussinessId, requestCode)
    }

}
