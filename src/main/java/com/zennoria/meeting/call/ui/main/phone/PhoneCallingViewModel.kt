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
import com.zennoria.meeting.call.unify.UnifyMeetingJoin
import io.reactivex.disposables.b
import io.reactivex.j
import java.util.concurrent.TimeUnit

class PhoneCallingViewModel(application: Application) : MeetingCallingViewModel(application) {

    class Factory {
        fun obtain(activity: FragmentActivity): PhoneCallingViewModel {
            return AndroidLifecycleViewModel.obtain(activity, PhoneCallingViewModel::class.java)
        }
    }

    companion object {
        @JvmField
        val FACTORY = Factory()

        private val tag = PhoneCallingViewModel::class.java.simpleName
    }

    val ctoModelLiveData = ThreadMutableLiveData<MeetingCtoModel>()
    val answeredLiveData = ThreadMutableLiveData<Boolean>()
    private var answered = false
    private var joinEnabled = false
    private var timeoutDisposable: b? = null

    /**
     * Once this assigns timeoutDisposable, pause, resume, join and reject all return early, so the
     * screen is wound down only by this callback, which sets finishLiveData and destroys
     * CallHelper.
     */
    private fun scheduleFinish() {
        timeoutDisposable = j.d(1500, TimeUnit.MILLISECONDS)
            .d {
                finishLiveData.value = true
                CallHelper.getInstance().destroy()
            }
    }

    override fun onLifecyclePause() {
        // Base pause and resume handling is skipped once a finish is scheduled or the call has
        // been answered.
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
        if (timeoutDisposable != null) {
            return
        }

        joining = true
        // From here on, finishes from "join" are swallowed by interceptFinish; joinEnabled is
        // never reset.
        joinEnabled = true

        UnifyMeetingJoin { info ->
            Logger.d(tag, "accept : ")

            stopTimers()
            answered = true

            ctoModelLiveData.value = info
        }.join(activity, meetingCalling.yzjRoomId, IJoinMeeting.FromType.CALLING, meetingCalling.name)
    }

    override fun reject(activity: FragmentActivity) {
        if (timeoutDisposable != null) {
            return
        }
        super.reject(activity)
    }

    override fun interceptFinish(from: String): Boolean {
        if (TextUtils.equals(from, "join") && joinEnabled) {
            return true
        }
        // A "reject" finish is always intercepted.
        if (TextUtils.equals(from, "reject")) {
            return true
        }
        // A "destroy" finish stops the timers, shows the ended-by-other toast and defers the
        // finish to scheduleFinish instead of finishing now.
        if (TextUtils.equals(from, "destroy")) {
            stopTimers()
            toastLiveData.value = ResourceUtils.getString2(MeetingResources.MeetingStrings.meeting_phone_toast_hand_off_end_by_other)
            scheduleFinish()
            return true
        }
        return super.interceptFinish(from)
    }
}
