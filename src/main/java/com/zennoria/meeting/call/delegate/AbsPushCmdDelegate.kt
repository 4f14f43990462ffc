/*
 * Sends push commands of type "LiveMsg" from both the direct and the full push paths to CallHelper
 * as a JSON string. Both overrides go through one private parse method, so the direct path turns
 * its JSONObject into a string first.
 */
package com.zennoria.meeting.call.delegate

import android.text.TextUtils
import com.galvonex.delegate.IDirectPushCmdDelegate
import com.galvonex.delegate.IFullPushCmdDelegate
import com.zennoria.meeting.call.helper.CallHelper
import org.json.JSONObject

abstract class AbsPushCmdDelegate : IDirectPushCmdDelegate, IFullPushCmdDelegate {

    private fun parse(type: String, jsonStr: String): Boolean {
        // The match is exact and case-sensitive; any other type returns false and the command is
        // left unhandled.
        return if (TextUtils.equals(type, "LiveMsg")) {
            CallHelper.getInstance().parsePush(jsonStr)
            true
        } else {
            false
        }
    }

    override fun parseDirectPushCmd(type: String, jsonObject: JSONObject): Boolean {
        return parse(type, jsonObject.toString())
    }

    override fun parseFullPushCmd(type: String, jsonObjectStr: String): Boolean {
        return parse(type, jsonObjectStr)
    }
}
