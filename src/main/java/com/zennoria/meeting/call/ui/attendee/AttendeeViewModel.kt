/*
 * Backs the meeting attendee screen, which has an online list (linked-mic, mic-applying and online
 * users) and an offline, invited list. Network results from MeetingRequestApi go into
 * personSyncHelper, then into OnlineAttendeeHelper or OfflineAttendeeHelper, whose page listeners
 * push AttendeePageData into onlinePageLive and offlinePageLive. Meeting events and Otto bus
 * events update those helpers between loads. Inviting takes several steps: refreshUuid asks for
 * local data, the bus reply reaches localMainDataLive, invite checks the uuid and opens the
 * selector, and a successful request posts a LocalInviteEvent that the offline helper receives.
 * init registers the event handler and the bus subscriber, and onCleared unregisters the
 * subscriber.
 */
package com.zennoria.meeting.call.ui.attendee

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import com.melvenix.android.util.BusProvider
import com.melvenix.android.util.ResourceUtils
import com.dornemex.eas.eclite.model.PersonDetail
import com.squareup.otto.Subscribe
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.ext.isCurrentUser
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.log.Logger
import com.galvonex.meeting.common.request.ErrorToastCallback
import com.galvonex.service.ISelectorService
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.control.MeetingEventAdapter
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.helper.PageData
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.call.request.MeetingUserStatusListModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionViewModel
import com.zennoria.meeting.call.ui.attendee.offline.OfflineAttendeeHelper
import com.zennoria.meeting.call.ui.attendee.online.OnlineAttendeeHelper
import com.zennoria.meeting.call.ui.child.ChildMeetingPersonViewModel
import com.zennoria.meeting.call.ui.main.MeetingStateHolder
import com.zennoria.meeting.call.ui.share.event.ShareControl
import com.zennoria.meeting.call.ui.share.event.ShareControl.ActiveApplyEvent
import com.zennoria.meeting.call.ui.share.event.ShareControl.LocalInviteEvent
import com.zennoria.meeting.call.ui.share.event.ShareControl.ResponseLocalMainDataEvent
import com.zennoria.meeting.call.ui.share.event.ShareControl.ShareChangedEvent
import com.zennoria.meeting.call.ui.social.SocialViewModelAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.UUID

/**
 *
 * 与会人员ViewModel
 *
 */
class AttendeeViewModel(application: Application) : ChildMeetingPersonViewModel(application),
    AttendeeActionViewModel.ViewModelProvider2, SocialViewModelAdapter.AdapterFactory {
    /**
     * Log tag used by every Logger call in this class except the "zip" and "askOfflineData"
     * traces.
     */
    private val tag = "AttendeeViewModel"

    /**
     * Built on first use and returned by create(), so every caller shares one adapter over the
     * same meetingCtoModel and titleLiveData.
     */
    private val socialViewModel: SocialViewModelAdapter by lazy {
        SocialViewModelAdapter(meetingCtoModel, titleLiveData)
    }
    /**
     * Returned by getViewModel(); its kick listener keeps the online list and its count in step
     * after a kick.
     */
    private val attendeeActionViewModel: AttendeeActionViewModel by lazy {
        AttendeeActionViewModel(
            meetingCtoModel,
            titleLiveData,
            object : AttendeeActionViewModel.AttendeeKickListener {
                override fun onAttendeeKicked(meetingUserStatusModel: MeetingUserStatusModel) {
                    onlineDataHelper.removeUser(meetingUserStatusModel)
                    // The count is only decremented if it already has a value; for example, 12
                    // becomes 11. MeetingStateHolder is not touched, so the next server total
                    // replaces this number.
                    onlineCountLive.value?.let { onlineCount ->
                        onlineCountLive.setValue(onlineCount - 1)
                    }
                }
            }
        )
    }
    /**
     * Built on first use and scoped to roomId. Each override calls super first, then mirrors the
     * event into the online helper.
     */
    private val eventHandler by lazy {
        object : MeetingEventAdapter(roomId) {
            override fun onUserCancelApply(
                meetingId: String,
                userId: String,
                eventId: String
            ) {
                super.onUserCancelApply(meetingId, userId, eventId)
                // A user who withdraws a mic request loses the apply flag in the online list.
                onlineDataHelper.setApplyMike(userId, false)
            }

            override fun onUserConMikeChanged(
                meetingId: String,
                userId: String,
                eventId: String,
                frequency: Int,
                volume: Int,
                stopReason: Int,
                clientRole: Int
            ) {
                super.onUserConMikeChanged(
                    meetingId, userId, eventId,
                    frequency, volume, stopReason, clientRole
                )
                // Passes the new frequency, volume and stop reason for that user to the online
                // list.
                onlineDataHelper.updateUserStatus(
                    userId,
                    frequency,
                    volume,
                    stopReason
                )
            }
        }
    }

    /**
     * 线上用户加载数据
     */
    val onlinePageLive = ThreadMutableLiveData<AttendeePageData>()

    /**
     * 线下用户加载数据
     */
    val offlinePageLive = ThreadMutableLiveData<AttendeePageData>()

    /**
     * 共享状态改变
     */
    val shareChangedLive = ThreadMutableLiveData<Boolean>()

    /**
     * 线上人数总数
     */
    val onlineCountLive = ThreadMutableLiveData<Int>()

    /**
     * 被邀请数
     */
    val offlineCountLive = ThreadMutableLiveData<Int>()

    /**
     * 本地数据加载（邀请）
     */
    val localMainDataLive = ThreadMutableLiveData<ResponseLocalMainDataEvent>()

    /**
     * 在线人员帮助类
     */
    private val onlineDataHelper: OnlineAttendeeHelper by lazy {
        // The page size of 30 matches the size requested by getOnlineList and getMoreOnlineList.
        // Every page the helper produces is published to onlinePageLive.
        OnlineAttendeeHelper(meetingCtoModel, 30).apply {
            listener = AttendeePageLoader.PageLoadListener { attendeePageData ->
                onlinePageLive.setValue(attendeePageData)
                Logger.d(tag, "online:" + attendeePageData.meetingUserStatusModels.size + " ")
            }
        }
    }

    /**
     * Token set by refreshUuid. invite acts only on a ResponseLocalMainDataEvent that carries this
     * same token, so replies to other requesters are ignored.
     */
    private var uuid: String = ""

    /**
     * 离线人员帮助类
     */
    private val offlineDataHelper: OfflineAttendeeHelper by lazy {
        // The page size of 30 matches the size loadMore requests. Every page produced is published
        // to offlinePageLive.
        OfflineAttendeeHelper(meetingCtoModel, 30).apply {
            listener = AttendeePageLoader.PageLoadListener { attendeePageData ->
                offlinePageLive.setValue(attendeePageData)
                Logger.d(tag, "offline:" + attendeePageData.meetingUserStatusModels.size + " ")
            }
        }
    }

    /**
     * Kept in a field so that onCleared can unregister the same instance that init registered.
     */
    private val eventSubscriber = ShareEventSubscriber()

    /**
     * The bus subscriber is live from construction, so bus events can reach the lazy helpers
     * before any list has been loaded.
     */
    init {
        addEventHandler(eventHandler)
        BusProvider.getBus().register(eventSubscriber)
    }

    /**
     * addAttendees 添加人员
     * @param model 需要添加的人员
     */
    private fun addAttendees(model: List<PersonDetail>) {
        // userIds goes to the server; users holds matching local models that are posted on
        // success, so the offline list updates without a reload.
        val userIds = ArrayList<String>()
        val users = ArrayList<MeetingUserStatusModel>()
        //构建数据
        for (personDetail in model) {
            userIds.add(personDetail.wbUserId)
            users.add(
                MeetingUserStatusModel.generate(
                    personDetail.wbUserId,
                    personDetail
                )
            )
        }
        // On success, endedLiveData becomes true and the new users are posted with the current
        // time as their local invite time. Failures leave both lists unchanged.
        MeetingRequestApi.inviteUsers(
            meetingCtoModel.roomId, userIds,
            object : ErrorToastCallback<String>() {
                override fun onSuccess(data: String) {
                    super.onSuccess(data)
                    endedLiveData.setValue(true)
                    ShareControl.postLocalInvites(users, System.currentTimeMillis())
                }
            })
    }

    // 离线接口分页
    fun loadMore(pageData: PageData) {
        // Fetches one offline page after the cursor in pageData; a default PageData is used for
        // the first page. Results go to loadOfflineList, and errors are only logged.
        MeetingRequestApi.getOfflineList(
            roomId, pageData.lastId,
            pageData.lastJoinTime,
            30
        ).subscribe({ resultModel -> loadOfflineList(resultModel) },
            { throwable -> Logger.d(tag, "offline list error: " + throwable.message) })
    }

    /**
     * invite为本地批量人员邀请专用
     * @param responseLocalMainDataEvent 邀请的人员回调的的事件本地数据直达
     * @param activity 调用本事件的界面
     */
    fun invite(responseLocalMainDataEvent: ResponseLocalMainDataEvent, activity: Activity) {
        // Replies whose uuid does not match the latest refreshUuid token do nothing.
        if (TextUtils.equals(uuid, responseLocalMainDataEvent.uuid)) {
            // IDs already present in the local data. They are passed to the selector and also
            // excluded from the invite.
            val selected = ArrayList<String>()
            for (userStatusModel in responseLocalMainDataEvent.meetingUserStatusModels) {
                selected.add(userStatusModel.userId)
            }
            // 调用选择器
            (ServiceLocator.getInstance()
                .getService("selector") as ISelectorService)
                .selectPerson(
                    activity, selected
                ) { personDetails ->
                    // 过滤已在在线列表用户
                    val filter = personDetails.filter {
                        //必须有Id 不等于当前登录人 也不在已选列表中
                        !it.wbUserId.isNullOrEmpty() && !it.wbUserId.isCurrentUser() &&
                                !selected.contains(it.wbUserId)
                    }
                    //调用接口请求
                    addAttendees(filter)
                }
        }
    }

    /**
     * Returns the lazy singleton, so repeated calls share one instance.
     */
    override fun getViewModel(): AttendeeActionViewModel {
        return attendeeActionViewModel
    }

    /**
     * Returns the shared lazy adapter.
     */
    override fun create(): SocialViewModelAdapter {
        return socialViewModel
    }

    /**
     * [refreshUuid] 刷新uuid
     * 这个uuid在返回的时候了可以用来辨别当前请求的调用者是否为安全的调用者
     */
    fun refreshUuid() {
        // A new token on each call makes any reply to an earlier request stale in invite.
        uuid = UUID.randomUUID().toString()
        ShareControl.postAskLocalMainData(uuid)
    }

    /**
     * 全体禁言
     */
    fun muteAll() {
        // On success, the mute-all toast text is published through titleLiveData.
        MeetingRequestApi.muteAll(roomId, object : ErrorToastCallback<String>() {
            override fun onSuccess(data: String) {
                super.onSuccess(data)
                titleLiveData.value = ResourceUtils.getString(R.string.meeting_toast_mute_all)
            }
        })
    }

    /**
     * 刷新所有列表的数据
     */
    fun refreshAll() {
        // Shows the cached total at once, before the network replies.
        onlineCountLive.setValue(MeetingStateHolder.getInstance().currentPage)
        // The apply list is fetched only in host mode. Otherwise an empty model keeps zip at three
        // sources.
        val hostRequest = if (meetingCtoModel.isMyHostMode) {
            MeetingRequestApi.getApplyList(roomId, 500)
        } else {
            Observable.just(MeetingUserStatusListModel())
        }
        val applyRequest = MeetingRequestApi.getConMikeList(roomId)
        val onlineRequest = MeetingRequestApi.getOnlineList(roomId, 30)
        // zip emits once all three requests succeed. If any request fails, the error is only
        // logged and nothing is refreshed. observeOn applies only to the subscriber, not to this
        // combiner, which returns an empty string as a placeholder.
        Observable.zip(
            applyRequest,
            hostRequest,
            onlineRequest
        ) { conMikeListModel: MeetingUserStatusListModel, applyMikeListModel: MeetingUserStatusListModel, onlineListModel: MeetingUserStatusListModel ->
            Logger.d("zip", ": " + Thread.currentThread().name)
            // The server's online total replaces the cached count.
            MeetingStateHolder.getInstance().currentPage = onlineListModel.total
            CallHelper.getInstance().refreshLinkedUsers(conMikeListModel)
            onlineCountLive.setValue(MeetingStateHolder.getInstance().currentPage)
            //连麦列表
            personSyncHelper.insertPersonDetails(conMikeListModel.list, true)
            //申请列表
            personSyncHelper.insertPersonDetails(applyMikeListModel.list, true)
            //在线列表
            personSyncHelper.insertPersonDetails(onlineListModel.list, false)
            // The host's model is built after the inserts, so details that arrived in any of the
            // three lists can be used for it.
            val hostId = meetingCtoModel.hostUserId
            val generate = MeetingUserStatusModel.generate(
                hostId,
                personSyncHelper.getPersonDetail(hostId)
            )
            //刷新
            onlineDataHelper.refreshAll(
                applyMikeListModel.list,
                conMikeListModel.list,
                onlineListModel.list,
                generate
            )
            ""
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { throwable -> Logger.d(tag, "refresh error: " + throwable.message) })
    }

    /**
     * 加载在线列表数据
     */
    fun loadOnlineMore() {
        // A request is made only when the helper reports more pages and has a cursor.
        if (onlineDataHelper.isHadMore) {
            val pageCursor = onlineDataHelper.pageCursor
            if (pageCursor != null) {
                MeetingRequestApi.getMoreOnlineList(
                    roomId,
                    pageCursor.lastId, pageCursor.lastJoinTime,
                    30
                )
                    .subscribe({ listModel -> refreshOnlineList(listModel) },
                        { throwable -> Logger.d(tag, "online more error: " + throwable.message) })
            }
        }
    }

    /**
     * 重置加载第一页
     */
    fun resetAndLoad() {
        // The offline count is cleared first, then the first page is requested with a default
        // PageData.
        offlineCountLive.setValue(0)
        loadMore(PageData())
    }

    /**
     * 加载离线列表数据
     */
    fun loadOfflineMore() {
        // When the helper has no cursor, no request is sent.
        val pageCursor = offlineDataHelper.pageCursor
        if (pageCursor != null) {
            loadMore(pageCursor)
        }
    }

    private fun refreshOnlineList(listModel: MeetingUserStatusListModel) {
        // The server total replaces both the stored count and the displayed count.
        MeetingStateHolder.getInstance().currentPage = listModel.total
        onlineCountLive.setValue(MeetingStateHolder.getInstance().currentPage)
        // 添加到全局用户集合中
        personSyncHelper.syncPersonDetails(listModel.list)
        onlineDataHelper.addOnlineUsers(listModel.list)
    }

    private fun loadOfflineList(listModel: MeetingUserStatusListModel) {
        Logger.d("askOfflineData", ": " + Thread.currentThread().name)
        // The count shown is the server total, not the size of this page.
        offlineCountLive.setValue(listModel.total)
        personSyncHelper.syncPersonDetails(listModel.list)
        offlineDataHelper.submitOfflineAttendees(listModel.list)
    }

    /**
     * Releases the online helper and stops bus delivery, so later events can no longer reach this
     * view model.
     */
    override fun onCleared() {
        super.onCleared()
        onlineDataHelper.release()
        BusProvider.getBus().unregister(eventSubscriber)
    }

    /**
     * removeAttendee移除与会人员接口
     * @param meetingUserStatusModel 需要移除的人员
     */
    fun removeAttendee(meetingUserStatusModel: MeetingUserStatusModel) {
        // Removal is requested on the server. On success, a clone of the model is broadcast, and
        // the local lists are not edited here.
        MeetingRequestApi.removeAttendee(
            roomId,
            meetingUserStatusModel.userId,
            object : ErrorToastCallback<String>() {
                override fun onSuccess(data: String) {
                    super.onSuccess(data)
                    ShareControl.postAttendeeRemoved(meetingUserStatusModel.clone())
                }
            })
    }

    /**
     * [ShareEventSubscriber] 事件总线订阅者
     * 包括申请、邀请、本地数据返回、共享变更
     */
    private inner class ShareEventSubscriber {
        /**
         * Otto picks the handler by the event's parameter type.
         */
        @Subscribe
        fun onEvent(activeApplyEvent: ActiveApplyEvent) {
            // A mic-apply event updates that user in the online list.
            onlineDataHelper.updateUser(activeApplyEvent.meetingUserStatusModel)
        }

        @Subscribe
        fun onEvent(localInviteEvent: LocalInviteEvent) {
            // Locally posted invites are added to the offline list together with their local
            // invite time.
            offlineDataHelper.inviteAttendees(localInviteEvent.meetingUserStatusModels, localInviteEvent.localTime)
        }

        @Subscribe
        fun onEvent(responseLocalMainDataEvent: ResponseLocalMainDataEvent) {
            // The reply is only published here; invite checks its uuid.
            localMainDataLive.setValue(responseLocalMainDataEvent)
        }

        @Subscribe
        fun onEvent(shareChangedEvent: ShareChangedEvent) {
            // Signals a share change by setting the live data to true; the event's contents are
            // not read.
            shareChangedLive.value = true
        }
    }
}
