/*
 * Handles the joinCallMeeting bridge call. It reads id and type from the request params and
 * rejects an empty id with a localized message. Otherwise it starts JoinCallMeetingImpl and
 * answers with null at once, without waiting for the join to finish.
 */
package com.zennoria.meeting.call.js

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.melvenix.android.util.ResourceUtils
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation
import com.galvonex.meeting.common.join.IJoinMeeting
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.unify.JoinCallMeetingImpl

class JoinCallMeetingOperation(activity: Activity?, vararg callbacks: Any) : BaseJsOperation(activity, *callbacks) {
    override fun handle(request: BridgeRequest?, response: JsResponse?) {
        if (request == null) {
            return
        }
        val jsonObject = request.params ?: return
        // Marked pending before validation, so the failure and success paths each answer on their
        // own. A null request or null params returns without any answer.
        response?.pending = true
        val id = jsonObject.optString("id")
        // A missing type becomes 1.
        val type = jsonObject.optInt("type", 1)
        if (id.isNullOrEmpty()) {
            response?.failSilently(ResourceUtils.getString(R.string.meeting_js_id_empty))
            return
        }
        val meetingImpl =
            JoinCallMeetingImpl(type)
        // mActivity must be a FragmentActivity, or this cast throws a ClassCastException.
        meetingImpl.join(mActivity as FragmentActivity, id, IJoinMeeting.FromType.OTHER)
        response?.respond(null)
    }

    companion object {}
}
