/*
 * Creates a meeting from JSON parameters passed through the JS bridge. startFromJsonWithCallback
 * copies type, bizId, bizType, isShowSelector and relateGroupId into fields before the superclass
 * flow runs, and the overridden queries read those fields. doCreate shows a loading dialog and
 * sends an EstablishCtoInfo to createMeeting. Its callback adds the invitees and relateGroupId to
 * the returned model and opens MeetingActivity. It refreshes the banner list if creation fails and
 * closes the dialog when the request finishes.
 */
package com.zennoria.meeting.call.js

import androidx.fragment.app.FragmentActivity
import com.melvenix.android.util.LoadingDialogHelper
import com.galvonex.meeting.common.create.AbsCreateMeetingImpl
import com.galvonex.meeting.common.create.MeetingCreator
import com.galvonex.meeting.common.session.BannerManager
import com.zennoria.meeting.call.request.EstablishCtoInfo
import com.zennoria.meeting.call.request.MeetingResponseCallback
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.call.ui.MeetingActivity
import com.zennoria.meeting.call.unify.CallCreateMeetingImpl
import org.json.JSONObject

class CreateCallMeetingImpl : CallCreateMeetingImpl() {

    private var relateGroupId: String? = null
    private var bizId: String? = null
    private var bizType: String? = null
    private var meetingType = MeetingCtoModel.MEETING_TYPE_VIDEO
    private var showSelector = true

    override fun startFromJsonWithCallback(
        activity: FragmentActivity,
        jsonObject: JSONObject?,
        resultCallback: MeetingCreator.ResultCallback2?
    ) {
        // A null JSON object keeps the defaults: video type, selector shown and null ids.
        jsonObject?.apply {
            meetingType = optInt("type", MeetingCtoModel.MEETING_TYPE_VIDEO)
            // With a null fallback, a missing key leaves the field null instead of an empty
            // string.
            bizId = optString("bizId",null)
            bizType = optString("bizType",null)
            showSelector = optBoolean("isShowSelector",true)
            relateGroupId = optString("relateGroupId",null)
        }
        // The fields are set before delegating so that getMeetingType and isSelectPersonFirst
        // return the parsed values.
        super.startFromJsonWithCallback(activity, jsonObject, resultCallback)
    }

    override fun doCreate(
        tmpidList: MutableList<String>,
        groupId: String?,
        isVideoMeeting: Boolean,
        duration: Int,
        createListener: AbsCreateMeetingImpl.CreateListener?
    ) {
        // The dialog stays up until the callback's onFinish closes it.
        LoadingDialogHelper.getInstance().showLoading(activity, null, true, false);
        val creator = EstablishCtoInfo(
            getMeetingType(),
            isVideoMeeting,
            tmpidList,
            relateGroupId,
            bizId,
            bizType
        )
        // tmpidList goes to the callback as well, because the server model does not carry the
        // invitees back.
        MeetingRequestApi.createMeeting(creator, CreateCallMeetingCallback(tmpidList, this, activity))
    }

    override fun needsExistingCheck(): Boolean {
        // The live type always requires the existing-meeting check, whatever the superclass
        // decides.
        return meetingType == MeetingCtoModel.MEETING_TYPE_LIVE || super.needsExistingCheck()
    }

    override fun isSelectPersonFirst(): Boolean {
        return showSelector
    }

    /**
     * A meeting can be created with no invitees selected.
     */
    override fun allowEmptyPersons(): Boolean {
        return true
    }

    override fun getMeetingType(): Int {
        return meetingType
    }

    private class CreateCallMeetingCallback constructor(
        private val list: List<String>,
        private val creator: CreateCallMeetingImpl,
        activity: FragmentActivity
    ) :
        MeetingResponseCallback(true, activity) {
        override fun onCreateError(): Boolean {
            BannerManager.getInstance().refresh() // 会议列表刷新
            return super.onCreateError()
        }

        override fun onMeetingReady(result: MeetingCtoModel) {
            // The invitees and the group id are taken from the request side before the meeting
            // screen opens.
            result.inviteeUserIds = list
            result.relateGroupId = this.creator.relateGroupId
            MeetingActivity.startMeeting(creator.activity, true, result)
        }

        override fun onFinish() {
            super.onFinish()
            LoadingDialogHelper.getInstance().dismissLoading()
        }
    }
}
