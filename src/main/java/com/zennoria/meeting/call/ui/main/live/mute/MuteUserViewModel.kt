/*
 * Holds the mute state for MuteUserActivity and turns each user action into a MeetingRequestApi
 * call. Results reach the screen only through success callbacks. These publish the fetched muted
 * list, the id of a user just unmuted, or the mute-all flag. A failed request is left to
 * ErrorToastCallback and publishes nothing. MeetingStateHolder supplies the mute-all flag: it is
 * read at construction and on each toggle, and written only after the server accepts a change.
 */
package com.zennoria.meeting.call.ui.main.live.mute

import android.app.Application
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.ErrorToastCallback
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.call.request.MeetingUserStatusListModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel
import com.zennoria.meeting.call.ui.main.MeetingStateHolder

class MuteUserViewModel(application: Application) : ChildMeetingViewModel(application) {
    val muteUsersLiveData = ThreadMutableLiveData<List<MeetingUserStatusModel>>()
    // 解除禁言成功的用户 id
    val unmutedUserIdLiveData =
        ThreadMutableLiveData<String>()
    val muteAllLiveData: ThreadMutableLiveData<Boolean> = ThreadMutableLiveData()

    init {
        muteAllLiveData.setValueIfChanged(MeetingStateHolder.getInstance().isMuteAll)
    }

    fun toggleMuteAll() {
        // The next state comes from MeetingStateHolder, not from muteAllLiveData. For example, if
        // the holder says true, false is sent, and a second tap before the reply arrives sends
        // false again.
        val muted: Boolean = !MeetingStateHolder.getInstance().isMuteAll
        MeetingRequestApi.updateMuteAll(
            roomId,
            muted,
            object : ErrorToastCallback<String>() {
                override fun onSuccess(result: String) {
                    super.onSuccess(result)
                    MeetingStateHolder.getInstance().setMuteAll(muted)
                    muteAllLiveData.setValueIfChanged(muted)
                }
            }
        )
    }

    fun setUserMuted(userId: String, muted: Boolean) {
        MeetingRequestApi.updateUserMute(
            roomId,
            muted,
            userId,
            object : ErrorToastCallback<String>() {
                override fun onSuccess(result: String) {
                    super.onSuccess(result)
                    // A successful mute publishes nothing. Only an unmute tells the screen which
                    // row to drop.
                    if (!muted) {
                        unmutedUserIdLiveData.value = userId
                    }
                }
            }
        )
    }

    fun loadMuteUsers() {
        MeetingRequestApi.getMuteUsers(
            roomId,
            object : ErrorToastCallback<MeetingUserStatusListModel>() {
                override fun onSuccess(muteUsersCtoModel: MeetingUserStatusListModel) {
                    super.onSuccess(muteUsersCtoModel)
                    muteUsersLiveData.value = muteUsersCtoModel.list
                }
            }
        )
    }
}
