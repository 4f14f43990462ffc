/*
 * Sends the new title for roomId to the server. On success, SaveTitleCallback stores the title in
 * CallHelper and sets endedLiveData to true.
 */
package com.zennoria.meeting.call.ui.main.live.title

import android.app.Application
import com.galvonex.meeting.common.request.ErrorToastCallback
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel

/**
 * 修改标题-viewModel
 */
class SetTitleViewModel(application: Application) : ChildMeetingViewModel(application) {

    /**
     * 更新标题
     */
    fun updateTitle(title: String) {
        MeetingRequestApi.updateTitle(roomId, title, SaveTitleCallback(title, this))
    }

    /**
     * Keeps the title and the view model so onSuccess can use them after the request returns;
     * failures are left to ErrorToastCallback.
     */
    class SaveTitleCallback internal constructor(
            private val title: String,
            private val model: SetTitleViewModel
    ) : ErrorToastCallback<String>() {

        override fun onSuccess(result: String) {
            super.onSuccess(result)
            // CallHelper is updated before endedLiveData is set, so its listeners get the new
            // title before the screen is told it has ended.
            CallHelper.getInstance().setTitle(title)
            model.endedLiveData.value = true
        }
    }
}
