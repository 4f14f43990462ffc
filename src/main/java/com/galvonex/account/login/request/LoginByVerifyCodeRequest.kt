/*
 * Sends a verification-code login to /openaccess/user/loginByVerifyCode, and getPureJSON
 * serialises the public fields into the JSON body. The result reaches the callback passed at
 * construction as a LoginResult.
 */
package com.galvonex.account.login.request

import android.text.TextUtils
import com.melvenix.android.util.UrlUtils
import com.galvonex.language.LanguageSettings
import com.galvonex.networksdk.okhttp.NetworkConfig
import com.galvonex.networksdk.network.Response
import org.json.JSONObject

class LoginByVerifyCodeRequest(
    callback: Response.ResponseCallback<BaseLoginRequest.LoginResult>?
) : BaseLoginRequest(UrlUtils.buildUrl("/openaccess/user/loginByVerifyCode"), callback) {
    var eid: String? = null
    var userName: String? = null
    var verifyCode: String? = null
    var appClientId: String? = null
    var deviceId: String? = null
    var deviceType: String? = null
    var accountType: String? = null

    override fun getPureJSON(): String {
        val map = JSONObject()
        map.put("eid", eid)
        map.put("userName", userName)
        map.put("verifyCode", verifyCode)
        map.put("appClientId", appClientId)
        map.put("deviceId", deviceId)
        map.put("deviceType", deviceType)
        // accountType is left out when it is null or empty; for the other fields, JSONObject.put
        // with a null value simply leaves the key absent.
        if(!TextUtils.isEmpty(accountType)) {
            map.put("accountType", accountType)
        }
        // The user agent gets ";lang:" plus the current language appended, and ends with a
        // semicolon.
        map.put("ua", NetworkConfig.getUserAgent() + ";lang:"+ LanguageSettings.getLanguage()+";" )
        return map.toString()
    }
}
