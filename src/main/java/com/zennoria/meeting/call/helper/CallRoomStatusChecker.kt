/*
 * Watches the app moving between foreground and background and, when it comes back to the
 * foreground, asks the server for the current room status after a one-second debounce. The first
 * foreground callback after registration only clears isFirstTime. Later ones need a login and
 * shouldShowPrompt before they call checkAndRequest(true). Both directions feed one long-lived
 * emitter kept in subject, so a false pushed within the debounce window replaces a pending true
 * and no query is made. A status reply for an audio meeting whose id differs from roomId is handed
 * to CallMeetingPushImpl.
 */
package com.zennoria.meeting.call.helper

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.melvenix.android.config.AppConfig2
import com.galvonex.log.Logger
import com.galvonex.meeting.common.session.MeetingCreatorFactory
import com.galvonex.meeting.common.push.AbsMeetingPushImpl
import com.galvonex.meeting.common.request.ErrorToastCallback
import com.galvonex.utils.ActivityForegroundTracker
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.call.request.RoomStatusModel
import com.zennoria.meeting.call.unify.CallMeetingPushImpl
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

object CallRoomStatusChecker : ActivityForegroundTracker.ForegroundListener {
    private val tag = CallRoomStatusChecker::class.java.simpleName
    /**
     * Emitter of the single debounced stream. It is null until the first foreground request
     * subscribes and is reused for every later event.
     */
    private var subject: ObservableEmitter<Boolean>? = null
    /**
     * True from the creation of the Observable until its subscribe block runs on the main thread.
     * A second foreground request in that gap returns at once, so it cannot build another stream.
     */
    private var isRequesting: Boolean = false
    /**
     * Makes the first onForeground call after init do nothing except clear this flag.
     */
    private var isFirstTime = true
    /**
     * Room id the caller sets. A server room with this same id is not pushed again.
     */
    var roomId: String? = null

    fun init(context: Context) {
        // After this call, onForeground and onBackground receive this object's callbacks.
        ActivityForegroundTracker.getInstance().addCallback(this)
    }

    override fun onForeground(activity: Activity?) {
        Logger.d(tag, "onApplicationForeBackground : ")
        if (isFirstTime) {
            Logger.d(tag, "onApplicationForeBackground: isFirstTime")
            isFirstTime = false
            return
        }
        if (!AppConfig2.isLogin()) {
            Logger.d(tag, "onApplicationForeBackground: no login")
            return
        }
        if (!MeetingCreatorFactory.getInstance().shouldShowPrompt()) {
            Logger.d(tag, "onApplicationForeBackground: meeting handler")
            return
        }
        Logger.d(tag, "onApplicationForeBackground: app")
        checkAndRequest(true)
    }

    override fun onBackground(activity: Activity?) {
        checkAndRequest(false)
    }

    /**
     * True offers a status check and false cancels one that is still pending. Any value reaches
     * onCheckResult only after 1000 ms pass with no newer value.
     */
    fun checkAndRequest(returnForeground: Boolean) {
        Logger.d(tag, "checkAndRequest : " + returnForeground)
        if (returnForeground) {
            if (isRequesting) {
                return
            }
            // Checked again here because this method is public and can be called without passing
            // through onForeground.
            if (MeetingCreatorFactory.getInstance().shouldShowPrompt()) {
                val emitter = subject
                if (emitter == null) {
                    Logger.d(tag, "onForeground : Observable create")
                    isRequesting = true
                    // subscribeOn(mainThread) posts the subscription, so subject is set only later
                    // on the main thread. The first true is emitted from inside the subscribe
                    // block.
                    Observable.create(ObservableOnSubscribe<Boolean> { e ->
                        subject = e
                        e.onNext(true)
                        isRequesting = false
                    }).subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .debounce(1000L, TimeUnit.MILLISECONDS)
                        .subscribe({ onCheckResult(it) })
                } else {
                    emitter.onNext(true)
                }
            } else {
                // The prompt is not allowed, so false is pushed and overrides a true emitted less
                // than a second earlier.
                val emitter: ObservableEmitter<Boolean> = subject ?: return
                emitter.onNext(false)
            }
        } else {
            // Going to the background cancels a pending check the same way. With no stream yet
            // there is nothing to cancel.
            val emitter: ObservableEmitter<Boolean> = subject ?: return
            emitter.onNext(false)
        }
    }

    private fun onCheckResult(aBoolean: Boolean?) {
        // A Boolean? is compared with true so that false and null both skip the request.
        if (aBoolean == true) {
            askRoomStatus()
        }
    }

    private fun askRoomStatus() {
        Logger.d(tag, "realAskCallRoomStatus : ")
        MeetingRequestApi.queryRoomStatus(RoomStatusCallback())
    }

    private class RoomStatusCallback :
        ErrorToastCallback<RoomStatusModel>(true) {

        override fun onSuccess(result: RoomStatusModel) {
            super.onSuccess(result)
            // For example, a result with an audio meetingType and id "A" while roomId is "B" is
            // pushed. If roomId is also "A", nothing happens.
            if (MeetingCtoModel.isAudioCommunication(result.meetingType) && !TextUtils.equals(
                    result.id, CallRoomStatusChecker.roomId
                )
            ) {
                val pusher = CallMeetingPushImpl()
                pusher.checkAndPushRoomInfo(
                    result.id,
                    result.creatorUserId,
                    R.string.meeting_title_phone,
                    result as AbsMeetingPushImpl.RoomInfoToken
                )
            }
        }
    }
}
