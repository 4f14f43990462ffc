/*
 * Lightweight ViewModel base that joins child pages to the CallHelper singleton. At construction
 * it registers a listener that sets endedLiveData to true when the meeting ends for this page.
 * Subclasses add further handlers through addEventHandler, and onCleared unregisters all of them.
 * Pages obtain instances through getViewModel, so an activity and its fragments share one
 * instance.
 */
package com.zennoria.meeting.call.ui.child

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProviders
import com.melvenix.android.util.ResourceUtils
import com.galvonex.livedata.ThreadMutableLiveData
import com.zennoria.meeting.call.control.MeetingEventAdapter
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.helper.MeetingListener
import com.zennoria.meeting.call.request.MeetingCtoModel

/**
 * Description：抽象的轻量级ViewModel,封装基本的会议监听操作
 */
abstract class ChildMeetingViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        fun <T : ChildMeetingViewModel> getViewModel(
            activity: FragmentActivity,
            modelClass: Class<T>
        ): T {
            // Scoped to the activity, so a fragment passing its host activity gets the same
            // instance as the activity for the same class.
            return ViewModelProviders.of(activity).get(modelClass)
        }
    }

    /**
     * The reference is captured once at construction; meetingCtoModel, roomId and title all read
     * through it.
     */
    val meetingModel: MeetingCtoModel = CallHelper.getInstance().meetingModel

    val meetingCtoModel: MeetingCtoModel
        get() = meetingModel

    //会议是否结束的监听，根据情况会有所不同
    val endedLiveData = ThreadMutableLiveData<Boolean>()

    //需要提示的文字
    val titleLiveData = ThreadMutableLiveData<String>()

    private val meetingListener = MeetingStateListener()

    /**
     * Must stay below the meetingListener declaration, because property initializers and init
     * blocks run in source order.
     */
    init {
        //添加默认的会议状态监听
        CallHelper.getInstance().addListener(meetingListener)
    }

    //事件处理回调集合
    private val eventHandlers = mutableSetOf<MeetingEventAdapter>()

    /**
     * The set keeps one entry per equal handler, so onCleared unregisters each one once.
     */
    protected fun addEventHandler(simpleEventHandler: MeetingEventAdapter) {
        eventHandlers.add(simpleEventHandler)
        CallHelper.getInstance().addListener(simpleEventHandler)
    }

    val roomId: String
        get() = meetingModel.roomId

    val title: String
        get() = meetingModel.title

    /**
     * Unregisters the default listener and every added handler, then empties the set.
     */
    override fun onCleared() {
        super.onCleared()
        CallHelper.getInstance().removeListener(meetingListener)
        eventHandlers.forEach {
            CallHelper.getInstance().removeListener(it)
        }
        eventHandlers.clear()
    }

    inner class MeetingStateListener : MeetingListener.EmptyMeetingListener() {

        override fun onLocalCallingChanged(isCalling: Boolean) {
            super.onLocalCallingChanged(isCalling)
            // Only a switch into the calling state ends the page; false is ignored.
            if (isCalling) {
                endedLiveData.value = true
            }
        }

        override fun onDestroy(byUser: Boolean) {
            super.onDestroy(byUser)
            endedLiveData.value = true
        }

        override fun onFinishByTransfer() {
            super.onFinishByTransfer()
            endedLiveData.value = true
        }

        override fun onHostChangedByMySelf(oldHostId: String?, newHostId: String?) {
            super.onHostChangedByMySelf(oldHostId, newHostId)
            endedLiveData.value = true
        }
    }

    /**
     * Resolves the string resource and hands the text to the page, which shows it as a toast.
     */
    fun setTitleById(id: Int) {
        titleLiveData.value = ResourceUtils.getString(id)
    }
}
