/*
 * Asks the server whether a user is the main user of a space by posting the user id as JSON. The
 * reply text is turned into a Boolean for the callback.
 */
package com.galvonex.ecosystem.request

import com.melvenix.android.util.UrlUtils
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest

import org.json.JSONObject

class IsSpaceMainUserRequest(
    private val userId: String,
    callback: Response.ResponseCallback<Boolean>
) : PureJSONRequest<Boolean>(UrlUtils.buildUrl("/api/linkspace/spaceUser/isSpaceMainUser"), callback) {


    override fun getPureJSON(): String {
        return JSONObject().apply {
            put("userId", userId)
        }.toString()
    }

    override fun parse(result: String?): Boolean {
        // Only the exact text Y yields true; null or any other reply, including a lowercase y,
        // gives false.
        return result.equals("Y")
    }

}
