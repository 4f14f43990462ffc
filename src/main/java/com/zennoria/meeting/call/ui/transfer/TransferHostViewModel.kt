/*
 * Loads the people eligible for host transfer and performs the transfer. loadUsers fetches the
 * on-mic list and the first 30 online users together, syncs their person details, builds the host
 * model and seeds TransferDataHelper. loadMoreUsers fetches the next online page from the helper's
 * cursor. Pages leave the helper through TransferPageListener into attendeeLiveData, which the
 * activity observes. transferHost transfers and quits, ending the call on success; transferHostTo
 * transfers and reports the host change to CallHelper.
 */
package com.zennoria.meeting.call.ui.transfer

import android.app.Application
import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.log.Logger
import com.galvonex.meeting.common.request.ShareFileErrorCallback
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.MeetingCallback
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.call.request.MeetingUserStatusListModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeePageData
import com.zennoria.meeting.call.ui.attendee.AttendeePageLoader
import com.zennoria.meeting.call.ui.child.ChildMeetingPersonViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

/**
 * 移交主持人 选择
 */
class TransferHostViewModel(application: Application) :
    ChildMeetingPersonViewModel(application) {

    private val tag = "TransferHostViewModel"

    /**
     * Holds the list requests so onCleared can cancel them.
     */
    private val disposables = CompositeDisposable()

    private val dataHelper by lazy {
        // Page size 30 matches the count passed to the online list requests.
        TransferDataHelper(meetingCtoModel, 30).apply {
            listener = TransferPageListener(this@TransferHostViewModel)
        }
    }

    fun getAttendeeLiveData() = attendeeLiveData

    private val attendeeLiveData = ThreadMutableLiveData<AttendeePageData>()

    fun loadUsers() {
        // zip waits for both lists; if either request fails, only a log line is written and
        // nothing is loaded. mergeUserLists runs in the zip function, before observeOn, so that
        // chain does not move the loading to the main thread.
        disposables.add(Observable.zip(
            MeetingRequestApi.getConMikeList(roomId),
            MeetingRequestApi.getOnlineList(roomId, 30),
            BiFunction { conMike: MeetingUserStatusListModel, online: MeetingUserStatusListModel -> mergeUserLists(conMike, online) })
            .observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe({ onRequestDone(it) }, { Logger.d(tag, "loadUsers failed: $it") }))
    }

    fun loadMoreUsers() {
        // Nothing is requested when the helper reports no more pages or has no cursor.
        if (dataHelper.isHadMore) {
            val cursor = dataHelper.pageCursor
            if (cursor == null) return
            // This chain has no observeOn, so onUserListLoaded runs on whatever thread the request
            // delivers on.
            disposables.add(MeetingRequestApi.getMoreOnlineList(
                roomId,
                cursor.lastId,
                cursor.lastJoinTime,
                30
            ).subscribe({
                onUserListLoaded(it)
            }, { Logger.d(tag, "loadMoreUsers failed: $it") }))
        }
    }

    /**
     * 移交主持人
     */
    fun transferHost(newHostId: String) {
        // Uses CallHelper's roomId rather than the roomId used by the other requests.
        val roomId = CallHelper.getInstance().roomId
        MeetingRequestApi.transferHostAndQuit(roomId, newHostId, TransferHostCallback())
    }

    fun transferHostTo(userId: String, userName: String) {
        MeetingRequestApi.transferHost(
            roomId,
            userId,
            TransferUserCallback(userId, userName)
        )
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        dataHelper.release()
    }

    private fun TransferHostViewModel.mergeUserLists(
        conMikeModel: MeetingUserStatusListModel,
        onlineModel: MeetingUserStatusListModel
    ): String {
        //对远程信息进行同步替换
        personSyncHelper.insertPersonDetails(
            conMikeModel.getList(),
            true
        )
        personSyncHelper.insertPersonDetails(
            onlineModel.getList(),
            false
        )
        // The host's details come from the freshly synced cache and may be null when passed to
        // generate.
        val personDetail: PersonDetail? = personSyncHelper.getPersonDetail(
            CallHelper.getInstance().hostUserId
        )
        val hostUserStatusModel = MeetingUserStatusModel.generate(CallHelper.getInstance().hostUserId, personDetail)
        dataHelper.loadAttendees(
            conMikeModel.getList(),
            onlineModel.getList(),
            hostUserStatusModel
        )
        // The return value only satisfies zip; the lists reach the screen through the helper's
        // listener.
        return ""
    }

    private fun onRequestDone(it: String?) {

    }

    private fun TransferHostViewModel.onUserListLoaded(model: MeetingUserStatusListModel) {
        // Details are synced before the page is appended, so new rows can resolve their person
        // data.
        personSyncHelper.syncPersonDetails(model.getList())
        dataHelper.updateOnline(model.getList())
    }

    private class TransferHostCallback : ShareFileErrorCallback<String>(false) {
        override fun onSuccess(data: String) {
            super.onSuccess(data)
            // Other parties are notified of the transfer before the call is flagged as ended and
            // torn down.
            CallHelper.getInstance().notifyTransfer()
            CallHelper.getInstance().setEndFlag(true).destroy()
        }
    }

    private class TransferUserCallback(private val userId: String, private val userName: String) :
        MeetingCallback() {
        override fun onStateHandled() {
            super.onStateHandled()
            // hostUserId is read here as the outgoing host and passed with the new host's id.
            CallHelper.getInstance().onHostChangedBySelf(CallHelper.getInstance().hostUserId, userId)
        }
    }

    private class TransferPageListener(private val model: TransferHostViewModel) : AttendeePageLoader.PageLoadListener {

        override fun onPageLoaded(data: AttendeePageData) {
            // Each page replaces the LiveData value, so the observer always receives the full list
            // so far.
            model.getAttendeeLiveData().value = data
            Logger.d(model.tag, "transfer:" + data.meetingUserStatusModels.size + " ")
        }
    }
}
