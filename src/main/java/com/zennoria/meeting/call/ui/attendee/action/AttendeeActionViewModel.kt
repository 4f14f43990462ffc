/*
 * Runs the actions on one meeting attendee: mute, close camera or mic, remove, kick, transfer
 * host, answer speak requests, and stop shares. Most actions go to MeetingRequestApi. When the
 * target is the current user, some are handled locally instead: closing the camera or mic goes
 * through LocalDeviceHelper, and removal becomes a quit. Results go out in four ways: ShareControl
 * events, toastLiveData, the optional kick listener, and two LiveData fields that
 * AttendeeActionHelper watches to open confirmation dialogs. The stop-share callbacks also reset
 * the share state in MeetingStateHolder.
 */
package com.zennoria.meeting.call.ui.attendee.action

import android.app.Activity
import com.galvonex.ext.isCurrentUser
import com.melvenix.android.util.ResourceUtils
import com.dornemex.eas.eclite.model.Me
import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.ShareFileErrorCallback
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.helper.LocalDeviceHelper
import com.zennoria.meeting.call.request.MeetingCallback
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.main.MeetingStateHolder
import com.zennoria.meeting.call.ui.share.event.ShareControl
import com.zennoria.meeting.call.ui.transfer.TransferHostActivity

class AttendeeActionViewModel
constructor(
    private val meetingCtoModel: MeetingCtoModel,
    private val toastLiveData: ThreadMutableLiveData<String>,
    private var removalListener: AttendeeKickListener?
) {

    // Read once from the CallHelper singleton when the object is built. All local camera and mic
    // changes, and the self-status flags, come from it.
    private val deviceHelper: LocalDeviceHelper = CallHelper.getInstance().deviceHelper
    // Set only by updateStopShareTitle. Its value becomes the title of the stop-share confirmation
    // dialog.
    val dialogTitleLiveData = ThreadMutableLiveData<String>()

    // Set by refreshSelfStatus or updateStatus. Each value opens the disconnect confirmation
    // dialog.
    val statusLiveData = ThreadMutableLiveData<MeetingUserStatusModel>()

    fun forbidSpeak(userId: String) {
        MeetingRequestApi.forbidSpeak(roomId, userId, ShareFileErrorCallback<String>())
    }

    fun removeAttendee(userId: String) {
        // Removing yourself is sent as a quit. Devices are reset and the close event is posted
        // only once onStateHandled runs, not when the request is sent.
        if (userId.isCurrentUser()) {
            MeetingRequestApi.quitMeeting(roomId, object : MeetingCallback() {
                override fun onStateHandled() {
                    super.onStateHandled()
                    deviceHelper.resetAllDevices()
                    ShareControl.postActiveCloseConMike()
                }
            })
        } else {
            MeetingRequestApi.removeAttendee(roomId, userId, MeetingCallback())
        }
    }

    fun closeAttendeeCamera(userId: String) {
        // For the current user, the camera closes locally and CallHelper refreshes device state,
        // with no request sent. Other users need a server request.
        if (userId.isCurrentUser()) {
            deviceHelper.closeCamera()
            CallHelper.getInstance().refreshDevice()
        } else {
            MeetingRequestApi.closeAttendeeCamera(roomId, userId, ShareFileErrorCallback<String>())
        }

    }

    fun closeAttendeeMic(userId: String) {
        if (userId.isCurrentUser()) {
            deviceHelper.closeMike()
            CallHelper.getInstance().refreshDevice()
        } else {
            MeetingRequestApi.closeAttendeeMic(roomId, userId, ShareFileErrorCallback<String>())
        }
    }

    fun setAttendeeMute(userId: String, mute: Boolean) {
        MeetingRequestApi.setAttendeeMute(roomId, mute, userId, ShareFileErrorCallback<String>())
    }

    fun transferHost(activity: Activity?) {
        val currentPage: Int = MeetingStateHolder.getInstance().currentPage
        // Transfer is refused with a toast when currentPage is 1 or less. For example, currentPage
        // 1 shows meeting_toast_can_not_transfer, while 2 opens TransferHostActivity. On that path
        // the activity must not be null, because it is force-unwrapped.
        if (currentPage <= 1) {
            toastLiveData.setValue(
                ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_toast_can_not_transfer)
            )
        } else {
            TransferHostActivity.start(activity!!, false)
        }
    }

    fun refreshSelfStatus() {
        // Device state is turned into flags: camera open gives 1 and closed gives 0, and the
        // second flag comes from isOpened the same way. Camera open and isOpened false gives 1 and
        // 0, and the connection is passed as a boolean.
        val model = MeetingUserStatusModel.generate(
            Me.get(),
            if (deviceHelper.isCameraOpen()) 1 else 0,
            if (deviceHelper.isOpened()) 1 else 0,
            deviceHelper.isConnected()
        )
        statusLiveData.setValue(model)
    }

    fun updateStopShareTitle() {
        val state: MeetingStateHolder? = MeetingStateHolder.getInstance()
        // With no share active, nothing is posted, so no dialog appears.
        if (state == null || !state.hasAnyShare()) {
            return
        }
        val shareTitle: String
        // When the current user is sharing, the title is the format title filled with the
        // meeting_share_file text, with no name.
        if (state.isSelfSharing()) {
            shareTitle = ResourceUtils.formatString(
                MeetingResources.MeetingStrings.meeting_dialog_stop_share_format_title,
                ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_share_file)
            )
        } else {
            val type = ResourceUtils.getString(
                if (state.hasScreenShare()) MeetingResources.MeetingStrings.meeting_share_file
                else MeetingResources.MeetingStrings.meeting_share_screen
            )
            // The sharer's id comes from shareState while hasScreenShare is true, and from
            // shareUser otherwise.
            val userId: String
            if (state.hasScreenShare()) {
                userId = state.shareState.shareUserId
            } else {
                userId = state.shareUser.userId
            }
            val friend: PersonDetail? =
                state.mediaState.syncer.getPersonDetail(userId)
            // If the syncer has no PersonDetail for that id, the generic title without a name is
            // used.
            shareTitle = if (friend == null) {
                ResourceUtils.formatString(
                    MeetingResources.MeetingStrings.meeting_dialog_stop_share_format_title,
                    type
                )
            } else {
                ResourceUtils.formatString(
                    MeetingResources.MeetingStrings.meeting_dialog_stop_other_share_title,
                    friend.name, type
                )
            }
        }
        dialogTitleLiveData.setValue(shareTitle)
    }

    fun stopActiveShare() {
        // File share is checked first, so a share id in shareState wins even when shareUser also
        // has a uid. With neither present, no request is sent.
        if (MeetingStateHolder.getInstance().shareState.hasShareId()) {
            // 是文件分享
            stopFileShare()
        } else if (MeetingStateHolder.getInstance().shareUser.hasUid()) {
            // 是屏幕分享
            stopScreenShare()
        }
    }

    // Its callback resets shareState and posts the quit-share event with true. The screen path
    // below posts false after resetting shareUser.
    private fun stopFileShare() {
        MeetingRequestApi.stopShareFile(
            CallHelper.getInstance().roomId,
            MeetingStateHolder.getInstance().shareState.shareId,
            ShareStartCallback()
        )
    }

    private fun stopScreenShare() {
        MeetingRequestApi.stopScreenShare(
            CallHelper.getInstance().roomId,
            ShareStopCallback()
        )
    }

    // Read from meetingCtoModel on each access. The stop-share requests and syncAttendeeStatus use
    // CallHelper's roomId instead.
    val roomId: String
        get() = meetingCtoModel.roomId

    // Posting here opens the disconnect dialog for the given model, through AttendeeActionHelper.
    fun updateStatus(model: MeetingUserStatusModel) {
        statusLiveData.setValue(model)
    }

    // Sends a closeAttendeeCamera request for the model's user. When that is handled,
    // CameraSyncCallback posts the model's own cameraStatus to ShareControl.
    fun syncAttendeeStatus(model: MeetingUserStatusModel) {
        MeetingRequestApi.closeAttendeeCamera(
            CallHelper.getInstance().roomId,
            model.userId,
            CameraSyncCallback(model)
        );
    }

    // 踢出成员
    fun kickAttendee(model: MeetingUserStatusModel) {
        (MeetingRequestApi.kickAttendee(
            meetingCtoModel.roomId,
            model.userId,
            object : MeetingCallback() {
                // After the server has handled the kick, the listener, if one is set, is told
                // first, and then the toast names the kicked person.
                override fun onStateHandled() {
                    super.onStateHandled()
                    removalListener?.onAttendeeKicked(model)
                    toastLiveData.setValue(
                        ResourceUtils.formatString(
                            MeetingResources.MeetingStrings.meeting_toast_user_be_kicked,
                            model.getPersonName()
                        )
                    )
                }
            }
        ))
    }

    // Declines a speak request. On success, ApplyMikeDeclineCallback posts the model with
    // isApplyMike set to false through postActiveApply.
    fun declineMikeApply(model: MeetingUserStatusModel) {
        MeetingRequestApi.declineMikeApply(
            roomId,
            model.userId,
            ApplyMikeDeclineCallback(model)
        );
    }

    /**
     * The host accepts a request to speak; once the server agrees, every screen learns it through
     * the agreed apply event (with the request flag cleared on a copy).
     */
    fun agreeApply(model: MeetingUserStatusModel) {
        MeetingRequestApi.agreeMikeApply(
            roomId,
            model.userId,
            object : ShareFileErrorCallback<String>() {
                override fun onSuccess(cto: String) {
                    super.onSuccess(cto)
                    // Only the clone has isApplyMike cleared. The posted event carries that clone,
                    // not the model passed in.
                    val copyModel: MeetingUserStatusModel = model.clone()
                    copyModel.isApplyMike = false
                    ShareControl.postActiveApplyAgreed(copyModel)
                }
            }
        )
    }

    /**
     * The host invites an attendee to speak; the attendee answers through the meeting's own
     * invite message.
     */
    fun inviteConMike(userId: String) {
        MeetingRequestApi.inviteConMike(roomId, userId, ShareFileErrorCallback<String>())
    }

    // On success, RevokeMikeCallback posts the user's model with isApplyMike set to false through
    // postActiveApply.
    fun revokeMike(statusModel: MeetingUserStatusModel) {
        MeetingRequestApi.revokeMike(
            roomId,
            statusModel.userId,
            RevokeMikeCallback(statusModel)
        )
    }

    // Carries the status model whose userId, uid and cameraStatus are posted once the request is
    // handled.
    class CameraSyncCallback(
        private val statusModel: MeetingUserStatusModel
    ) : MeetingCallback() {
        override fun onStateHandled() {
            super.onStateHandled()
            ShareControl.postActiveLiveMainChanged(
                statusModel.userId,
                statusModel.uid,
                statusModel.cameraStatus
            )
        }
    }

    // Resets shareUser before posting, so anyone who reads MeetingStateHolder on the event finds
    // the screen share cleared.
    class ShareStopCallback : MeetingCallback() {
        override fun onStateHandled() {
            super.onStateHandled()
            MeetingStateHolder.getInstance().shareUser.reset()
            ShareControl.postActiveQuitShare(false)
        }
    }

    // Used by stopFileShare. It clears shareState before posting the quit event with true.
    class ShareStartCallback : MeetingCallback() {
        override fun onStateHandled() {
            super.onStateHandled()
            MeetingStateHolder.getInstance().shareState.reset()
            ShareControl.postActiveQuitShare(true)
        }
    }

    // Posts the apply event from a clone with isApplyMike set to false, after the base onSuccess
    // has run.
    class RevokeMikeCallback(
        private val statusModel: MeetingUserStatusModel
    ) : ShareFileErrorCallback<String>() {

        override fun onSuccess(cto: String) {
            super.onSuccess(cto)
            val copyModel: MeetingUserStatusModel = statusModel.clone()
            copyModel.isApplyMike = false
            ShareControl.postActiveApply(copyModel)
        }

    }


    // Posts the same cleared-request event as RevokeMikeCallback, from a clone of the declined
    // user's model.
    class ApplyMikeDeclineCallback(
        private val statusModel: MeetingUserStatusModel
    ) : ShareFileErrorCallback<String>() {

        override fun onSuccess(cto: String) {
            val copyModel: MeetingUserStatusModel = statusModel.clone()
            copyModel.isApplyMike = false
            ShareControl.postActiveApply(copyModel)
        }

    }

    // Lets a component hand out its AttendeeActionViewModel to others that need it.
    interface ViewModelProvider2 {
        fun getViewModel(): AttendeeActionViewModel
    }

    // Called only from kickAttendee, after the server has handled the kick. The field holding it
    // may be null, in which case no one is told.
    interface AttendeeKickListener {
        fun onAttendeeKicked(statusModel: MeetingUserStatusModel)
    }

}
