/*
 * Sends a password change authorised by a verify code, as a JSON body with the account, mobile,
 * code and both passwords. The response body is discarded, so the caller learns the outcome only
 * through the callback.
 */
package com.galvonex.request

import com.melvenix.android.util.UrlUtils
import com.galvonex.config.EnvConfig
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import org.json.JSONObject

class ChangePwdByVerifyCodeRequest(
    private val account: String,
    private val mobile: String,
    private val verifyCode: String,
    private val oldPassword: String,
    private val newPassword: String,
    callback: Response.ResponseCallback<Void>?
): PureJSONRequest<Void>(
    UrlUtils.buildUrl("/openaccess/newrest/changePasswordWithVerifyCode"),
    callback
) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = super.getHeaders()
        // These headers are added on top of the base class headers and overwrite any entries with
        // the same name.
        headers["appkey"] = "YOUR_APP_KEY"
        headers["signature"] = EnvConfig.headerSignature()
        return headers
    }

    override fun getPureJSON(): String {
        return JSONObject().apply {
            put("account", account)
            put("mobile", mobile)
            put("verifyCode", verifyCode)
            put("oldPassword", oldPassword)
            put("newPassword", newPassword)
        }.toString()
    }

    /**
     * Always null, whatever the server returns.
     */
    override fun parse(result: String): Void? {
        return null
    }
}
