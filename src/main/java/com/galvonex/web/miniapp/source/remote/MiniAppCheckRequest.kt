/*
 * Builds the check request for a mini app against the "pkds/mapp/check" URL and parses the JSON
 * reply into MiniAppRemoteData with Gson. Both constructors target the same URL and set
 * clientVersion before any body is built. The caller then sets appId and pid, and getPureJSON
 * reads every field when the body is produced.
 */
package com.galvonex.web.miniapp.source.remote

import com.google.gson.Gson
import com.melvenix.android.util.NetworkUtils
import com.melvenix.android.util.UrlUtils
import com.galvonex.config.EnvConfig
import com.galvonex.networksdk.exception.ParseException
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import com.galvonex.web.miniapp.data.MiniAppRemoteData
import org.json.JSONException
import org.json.JSONObject

/**
 * 小程序检测更新的参数
 */
class MiniAppCheckRequest : PureJSONRequest<MiniAppRemoteData> {

    constructor() : super(UrlUtils.buildUrl("pkds/mapp/check"), null) {
        // Keeps only the part of the version name before the first hyphen, so "5.2.1-beta" is sent
        // as "5.2.1". A name without a hyphen is kept whole.
        clientVersion = NetworkUtils.getVersionName().split("-")[0]
    }
    constructor(callback: Response.ResponseCallback<MiniAppRemoteData>?): super(UrlUtils.buildUrl("pkds/mapp/check"), callback) {
        clientVersion = NetworkUtils.getVersionName().split("-")[0]
    }

    @Throws(JSONException::class)
    override fun getPureJSON(): String {
        val postJson = JSONObject()
        // putOpt skips a null value, so appId, pid and type are left out of the body until they
        // are set.
        postJson.putOpt("appId", appId)
        postJson.putOpt("pid", pid)
        postJson.putOpt("type", type)
        postJson.putOpt("clientId", EnvConfig.getAppId())
        postJson.putOpt("clientVersion", clientVersion)
        postJson.putOpt("platform", "android")
        return postJson.toString()
    }

    @Throws(ParseException::class)
    override fun parse(result: String): MiniAppRemoteData {
        // A new Gson instance is created for each parse.
        return Gson().fromJson(result, MiniAppRemoteData::class.java)
    }

    /**
     * 小程序的应用id
     */
    var appId: String? = null
    var pid: String? = null
    /**
     * 小程序的资源类型
     */
    private var type: String? = null
    /**
     * 获取client版本号
     */
    private var clientVersion: String? = null
}
