/*
 * Child ViewModel that also exposes the meeting's shared media state, taken from the
 * MeetingStateHolder singleton when it is constructed.
 */
package com.zennoria.meeting.call.ui.child

import android.app.Application
import com.zennoria.meeting.call.ui.main.MediaStateHolder
import com.zennoria.meeting.call.ui.main.MeetingStateHolder

abstract class ChildMeetingPersonViewModel(application: Application) : ChildMeetingViewModel(application) {
    //参会人状态
    protected val personSyncHelper: MediaStateHolder = MeetingStateHolder.getInstance().mediaState

}
