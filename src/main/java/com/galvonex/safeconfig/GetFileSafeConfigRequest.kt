/*
 * Posts a JSON body asking for the isDownload setting to the docrest/config/get URL, adding appkey
 * and signature headers, and parses the reply into a FileSafeInfo for FileSafeUtils.
 */
package com.galvonex.safeconfig

import com.melvenix.android.util.UrlUtils
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder
import com.galvonex.config.EnvConfig
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import org.json.JSONObject

/**
 * 获取文件下载安全策略
 */
class GetFileSafeConfigRequest(callback: Response.ResponseCallback<FileSafeInfo>?)
    : PureJSONRequest<FileSafeInfo>(UrlUtils.buildUrl("docrest/config/get"), callback) {
    override fun getHeaders(): MutableMap<String, String> {
        return super.getHeaders().apply {
            put("appkey", "eHVudG9uZw")
            put("signature", EnvConfig.headerSignature())
        }
    }

    override fun getPureJSON(): String {
        return JSONObject().apply {
            // This key matches the one onConfigFetched checks in the response.
            put("key", "isDownload")
        }.toString()
    }

    override fun parse(result: String?): FileSafeInfo {
        // Empty or null text yields an all-null FileSafeInfo, which onConfigFetched stores as
        // enabled.
        if (result.isNullOrEmpty()) {
            return FileSafeInfo(null, null, null)
        }
        return GsonHolder.getDefaultGson().fromJson(result, FileSafeInfo::class.java)
    }
}
