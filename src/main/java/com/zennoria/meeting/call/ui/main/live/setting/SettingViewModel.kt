/*
 * Mirrors the meeting title into titleLiveData2. It is seeded from meetingCtoModel.title when the
 * view model is built, then updated by a listener registered with the CallHelper singleton for as
 * long as the view model lives.
 */
package com.zennoria.meeting.call.ui.main.live.setting

import android.app.Application
import com.galvonex.livedata.ThreadMutableLiveData
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.helper.MeetingListener
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel

/**
 * 设置界面-viewModel
 */
class SettingViewModel(application: Application) : ChildMeetingViewModel(application) {

    /**
     * Kept as a field so that onCleared can remove the same instance it added.
     */
    private val titleListener = TitleListener()

    val titleLiveData2 = ThreadMutableLiveData<String>()

    init {
        CallHelper.getInstance().addListener(titleListener)
        // setValueIfChanged skips a post when the new value equals the current one.
        titleLiveData2.setValueIfChanged(meetingCtoModel.title)
    }

    override fun onCleared() {
        super.onCleared()
        // Without this, the singleton would keep this listener, and through it this view model,
        // after the screen is gone.
        CallHelper.getInstance().removeListener(titleListener)
    }

    private inner class TitleListener : MeetingListener.EmptyMeetingListener() {

        override fun onTitleChanged(title: String?) {
            super.onTitleChanged(title)
            // A null title is passed on as it is.
            titleLiveData2.setValueIfChanged(title)
        }
    }
}
