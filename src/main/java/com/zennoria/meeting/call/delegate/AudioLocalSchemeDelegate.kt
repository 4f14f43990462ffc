/*
 * Handles the local-scheme host "createvoicemeeting" by starting a new voice meeting from the
 * scheme's JSON, and returns false for every other host.
 */
package com.zennoria.meeting.call.delegate

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.galvonex.delegate.ILocalSchemeDelegate
import com.zennoria.meeting.call.unify.AudioCreateMeetingImpl
import org.json.JSONObject

class AudioLocalSchemeDelegate : ILocalSchemeDelegate {
    override fun parseLocalScheme(activity: Activity, host: String, jsonObject: JSONObject): Boolean {
        return if (TextUtils.equals(host, "createvoicemeeting")) {
            // The cast is unconditional, so callers must pass a FragmentActivity for this host.
            AudioCreateMeetingImpl().startFromJson(activity as FragmentActivity, jsonObject)
            true
        } else {
            false
        }
    }
}
