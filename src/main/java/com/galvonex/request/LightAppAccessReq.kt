/*
 * Asks the server for a light app's access URL and title bar colours. It sends a fixed device type
 * together with the app id and URL parameter set on the instance. The response maps straight onto
 * LightAppAccessParam.
 */
package com.galvonex.request

import com.melvenix.android.util.UrlUtils
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.Request

class LightAppAccessReq : Request<LightAppAccessReq.LightAppAccessParam> {

    constructor() : super(1, UrlUtils.buildUrl(TerminalTicketUrl.getAccessUrl()), null)

    constructor(listener: Response.ResponseCallback<LightAppAccessParam>) :
        super(1, UrlUtils.buildUrl(TerminalTicketUrl.getAccessUrl()), listener)

    /**
     * Set these before the request is sent, because getParams reads whatever they hold when it is
     * called; either may still be null.
     */
    var appid: String? = null
    var urlParam: String? = null

    override fun getParams(): HashMap<String, String?> {
        // deviceType is always "1"; appId and urlParam are passed as they stand, null included.
        return hashMapOf<String, String?>(Pair("deviceType", "1"), Pair("appId", appid), Pair("urlParam", urlParam))
    }

    /**
     * Keys missing from the response leave the matching property null.
     */
    override fun parse(result: String?): LightAppAccessParam {
        return GsonHolder.getDefaultGson().fromJson(result, LightAppAccessParam::class.java)
    }

    data class LightAppAccessParam(var url: String? = null,
                                   var titleBgColor: String? = null,
                                   var titlePbColor: String? = null)
}
