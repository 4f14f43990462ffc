/*
 * Runs the incoming phone-call screen: accepting, rejecting, and a delayed close when the call is
 * ended elsewhere. join starts a phone-type join that stops once the meeting model arrives. It
 * then posts that model to ctoModelLiveData and marks the call answered, after which lifecycle
 * pause and resume no longer reach the base class. interceptFinish with "destroy" shows a toast
 * and schedules a close 1.5 seconds later. From then on join, reject, pause and resume all return
 * at once.
 */
package com.zennoria.meeting.call.ui.main.phone

import android.app.Application
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.melvenix.android.util.ResourceUtils
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.log.Logger
import com.galvonex.meeting.common.call.MeetingCallingViewModel
import com.galvonex.meeting.common.join.IJoinMeeting
import com.galvonex.vm.AndroidLifecycleViewModel
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.unify.JoinCallMeetingImpl
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class PhoneCallingViewModel(application: Application) : MeetingCallingViewModel(application) {

    class Factory {
        fun obtain(activity: FragmentActivity): PhoneCallingViewModel {
            return AndroidLifecycleViewModel.forActivity(activity, PhoneCallingViewModel::class.java)
        }
    }

    companion object {
        @JvmField
        val FACTORY = Factory()

        private val tag = PhoneCallingViewModel::class.java.simpleName
    }

    val ctoModelLiveData = ThreadMutableLiveData<MeetingCtoModel>()
    val answeredLiveData = ThreadMutableLiveData<Boolean>()
    /**
     * Set only when the join's meeting model arrives; from then on it blocks the base pause and
     * resume handling.
     */
    private var answered = false
    /**
     * Set by join; makes interceptFinish hold a "join" finish instead of passing it to the base
     * class.
     */
    private var joinEnabled = false
    /**
     * Non-null once a close is scheduled; its presence alone blocks join, reject, pause and
     * resume.
     */
    private var timeoutDisposable: Disposable? = null

    /**
     * After 1500 ms, posts true to finishLiveData and destroys the CallHelper instance.
     */
    private fun scheduleFinish() {
        timeoutDisposable = Observable.timer(1500, TimeUnit.MILLISECONDS)
            .subscribe {
                finishLiveData.value = true
                CallHelper.getInstance().destroy()
            }
    }

    override fun onLifecyclePause() {
        if (timeoutDisposable != null || answered) {
            return
        }
        super.onLifecyclePause()
    }

    override fun onLifecycleResume() {
        if (timeoutDisposable != null || answered) {
            return
        }
        super.onLifecycleResume()
    }

    override fun join(activity: FragmentActivity) {
        // A scheduled close means the call has already ended, so a late accept does nothing.
        if (timeoutDisposable != null) {
            return
        }

        setJoining(true)
        joinEnabled = true

        // The join stops once the meeting model arrives: the activity that is already showing
        // the call turns it into the meeting instead of opening a new screen.
        object : JoinCallMeetingImpl(MeetingCtoModel.MEETING_TYPE_PHONE) {
            override fun shouldInterceptJoin(model: MeetingCtoModel): Boolean {
                Logger.d(tag, "accept : ")

                stopTimers()
                answered = true

                ctoModelLiveData.value = model
                return true
            }
        }.join(activity, meetingCalling.yzjRoomId, IJoinMeeting.FromType.CALLING, meetingCalling.name)
    }

    override fun reject(activity: FragmentActivity) {
        if (timeoutDisposable != null) {
            return
        }
        super.reject(activity)
    }

    override fun interceptFinish(from: String): Boolean {
        // A "join" finish is held only after join has run in this model; before that it falls
        // through to the base class.
        if (TextUtils.equals(from, "join") && joinEnabled) {
            return true
        }
        if (TextUtils.equals(from, "reject")) {
            return true
        }
        // Ending from elsewhere stops the timers, shows the hand-off-ended toast and closes after
        // 1.5 s. Returning true keeps the screen open until then.
        if (TextUtils.equals(from, "destroy")) {
            stopTimers()
            toastLiveData.value = ResourceUtils.getString2(MeetingResources.MeetingStrings.meeting_phone_toast_hand_off_end_by_other)
            scheduleFinish()
            return true
        }
        return super.interceptFinish(from)
    }
}
