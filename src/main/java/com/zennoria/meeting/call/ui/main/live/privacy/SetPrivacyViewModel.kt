/*
 * Keeps one MeetingPrivacy for the room and changes it only after a MeetingRequestApi call
 * succeeds. loadPrivacy replaces the whole object. Each update method edits one field of that same
 * object and publishes it again, so observers always get the combined latest state. A failed
 * request shows a toast through ErrorToastCallback and leaves the state unchanged.
 */
package com.zennoria.meeting.call.ui.main.live.privacy

import android.app.Application
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.ErrorToastCallback
import com.zennoria.meeting.call.request.MeetingPrivacy
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel

class SetPrivacyViewModel(application: Application) : ChildMeetingViewModel(application) {
    val privacyLiveData = ThreadMutableLiveData<MeetingPrivacy>()
    /**
     * The initializer writes the backing field directly and skips the custom setter. So this
     * default is never published, and privacyLiveData stays empty until loadPrivacy succeeds.
     */
    private var privacy = MeetingPrivacy(0, 1, 1)
        set(value) {
            // Assigning a whole new object goes through here; this is how loadPrivacy publishes.
            field = value
            privacyLiveData.value = value
        }

    fun loadPrivacy() {
        MeetingRequestApi.getPrivacy(
            roomId,
            object : ErrorToastCallback<MeetingPrivacy>() {
                override fun onSuccess(privacy: MeetingPrivacy) {
                    super.onSuccess(privacy)
                    this@SetPrivacyViewModel.privacy = privacy
                }
            }
        )
    }

    fun toggleForward() {
        // 当前为开启(空值也视为开启)时关闭, 否则开启
        val forward = if (privacy.forward == null || privacy.forward != 0) 0 else 1
        MeetingRequestApi.updateForward(
            roomId,
            forward,
            object : ErrorToastCallback<String>() {
                override fun onSuccess(result: String) {
                    super.onSuccess(result)
                    // Changing a field inside privacy does not run the property setter, so the
                    // same object has to be posted by hand right after.
                    privacy.forward = forward
                    privacyLiveData.value = privacy
                }
            })
    }

    fun toggleDisplayConnect() {
        // 当前为开启(空值也视为开启)时关闭, 否则开启
        val displayConnect =
            if (privacy.displayConnect == null || privacy.displayConnect != 0) 0 else 1
        MeetingRequestApi.updateDisplayConnect(
            roomId,
            displayConnect,
            object : ErrorToastCallback<String>() {
                override fun onSuccess(result: String) {
                    super.onSuccess(result)
                    privacy.displayConnect = displayConnect
                    privacyLiveData.value = privacy
                }
            })
    }

    fun updatePrivacy(lookAll: Boolean) {
        MeetingRequestApi.updatePrivacyScope(
            roomId,
            lookAll,
            object : ErrorToastCallback<String>() {
                override fun onSuccess(result: String) {
                    super.onSuccess(result)
                    // The local copy records lookAll as 0 and the other choice as 3, without
                    // reloading from the server.
                    privacy.privacy = if (lookAll) 0 else 3
                    privacyLiveData.value = privacy
                }
            })
    }
}
