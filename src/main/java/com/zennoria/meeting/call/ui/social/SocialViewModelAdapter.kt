/*
 * Issues the social-panel requests of one meeting room and turns each server response into a toast
 * text, a live-data value or a batch of local invites. The results flow out through toastLiveData,
 * which the caller supplies, and through three live data fields that SocialLiveDataObserver turns
 * into dialogs. Relating a group runs in two steps: a remaining-count request sets the selector
 * limit, then the picked people are sent and the reply is mapped back to those people.
 */
package com.zennoria.meeting.call.ui.social

import android.app.Activity
import com.melvenix.android.util.ResourceUtils
import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.app.context.AppContextHolder
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.log.Logger
import com.galvonex.meeting.common.request.ErrorToastCallback
import com.galvonex.meeting.common.request.ShareFileErrorCallback
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.service.ISelectorService
import com.zennoria.meeting.call.MeetingResources.MeetingStrings
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.request.ReInviteCtoModel
import com.zennoria.meeting.call.request.RelateGroupCtoModel
import com.zennoria.meeting.call.request.ShareCtoModel
import com.zennoria.meeting.call.request.ShareGroupCtoModel
import com.zennoria.meeting.call.ui.main.MediaStateHolder
import com.zennoria.meeting.call.ui.main.MeetingStateHolder
import com.zennoria.meeting.call.ui.share.event.ShareControl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * meetingCtoModel supplies the room id for every request and the live flag for the invite dialog
 * type.
 */
class SocialViewModelAdapter(
        private val meetingCtoModel: MeetingCtoModel,
        private val toastLiveData: ThreadMutableLiveData<String>
) {

    companion object {

        /**
         * Caps only the first batch emitted by addInvitedPersons; later people go out together at
         * the end.
         */
        private const val MAX_SEND_COUNT = 30

    }

    private val tag = "SocialViewModelAdapter"

    /**
     * Resolved on first use, which happens on an io thread inside addInvitedPersons; Kotlin's
     * default lazy is synchronized.
     */
    private val meetingPersonSyncHelper: MediaStateHolder by lazy { MeetingStateHolder.getInstance().mediaState }

    val relateGroupResultLiveData = ThreadMutableLiveData<RelateGroupResult>()

    /**
     * On success the server reply is not used; only a fixed toast text is posted.
     */
    fun requestPhoneTip() {
        MeetingRequestApi.requestPhoneTip(meetingCtoModel.roomId, object : ShareFileErrorCallback<String>() {

            override fun onSuccess(t: String) {
                super.onSuccess(t)
                toastLiveData.value = ResourceUtils.getString(MeetingStrings.meeting_toast_phone_tip)
            }
        })
    }

    fun requestMsgTip() {
        MeetingRequestApi.requestMsgTip(meetingCtoModel.roomId, object : ShareFileErrorCallback<String>() {

            override fun onSuccess(t: String) {
                super.onSuccess(t)
                toastLiveData.value = ResourceUtils.getString(MeetingStrings.meeting_toast_msg_tip)
            }
        })
    }

    /**
     * The reply's list holds invitee ids; an empty list skips addInvitedPersons entirely.
     */
    fun requestReInvite() {
        MeetingRequestApi.requestReInvite(meetingCtoModel.roomId, object : ErrorToastCallback<ReInviteCtoModel>() {

            override fun onSuccess(t: ReInviteCtoModel) {
                super.onSuccess(t)
                if (t.list.isNotEmpty()) {
                    addInvitedPersons(t.list)
                }
            }
        })
    }

    fun requestShareGroup() {
        MeetingRequestApi.requestShareGroup(meetingCtoModel.roomId, object : ErrorToastCallback<ShareGroupCtoModel>() {

            override fun onSuccess(t: ShareGroupCtoModel) {
                super.onSuccess(t)
                shareGroupLiveData.value = t
            }
        })
    }

    val shareGroupLiveData = ThreadMutableLiveData<ShareGroupCtoModel>()

    /**
     * A null reply or null shareUrl copies nothing and posts no toast.
     */
    fun copyShareLink() {
        MeetingRequestApi.requestShareLink(meetingCtoModel.roomId, object : ErrorToastCallback<ShareCtoModel?>() {

            override fun onSuccess(t: ShareCtoModel?) {
                super.onSuccess(t)
                t?.shareUrl?.let {
                    ResourceUtils.copyToClipboard(AppContextHolder.getContext(), it)
                    toastLiveData.value = ResourceUtils.getString(MeetingStrings.meeting_toast_copy_link_success)
                }
            }
        })
    }

    /**
     * relateCount is passed to the selector as its limit. The chosen people are keyed by id, so
     * duplicates by id collapse to the last one, and only the id set is sent to the server.
     */
    private fun relateGroup(activity: Activity, relateCount: Int) {
        ServiceLocator.getInstance().getService<ISelectorService>("selector")
                .selectGroup(activity, relateCount) {
                    Logger.d(tag, "onSuccess: ${it.size}")
                    // Picking nobody sends no request.
                    if (it.isEmpty()) return@selectGroup
                    // 有选择
                    val personMap = it.associateBy { it.id }
                    MeetingRequestApi.relateInvitedPersons(meetingCtoModel.roomId, personMap.keys, object : ErrorToastCallback<RelateGroupCtoModel>() {

                        override fun onSuccess(t: RelateGroupCtoModel) {
                            super.onSuccess(t)
                            // With zero related, the whole selection is posted as the failed list;
                            // the observer then shows only the plain tip dialog.
                            if (t.count <= 0) {
                                // 成功 0 人，显示对话框
                                relateGroupResultLiveData.value = RelateGroupResult(0, it)
                            } else {
                                // Here the count is positive: a null or empty list means every
                                // pick went through, so only a toast with the count is shown.
                                t.list.let {
                                    // 成功后名单为空
                                    if (it.isNullOrEmpty()) {
                                        toastLiveData.value = ResourceUtils.getString(MeetingStrings.meeting_link_success, t.count)
                                    } else {
                                        // 成功后名单不为空，显示对话框
                                        val list = ArrayList<PersonDetail>()
                                        // t.list was checked non-empty just above; each entry is
                                        // looked up in personMap by id, and entries with no match
                                        // are dropped from the failed list.
                                        t.list!!.mapNotNullTo(list) {
                                            personMap[it]
                                        }
                                        // 成功几个，失败哪些
                                        relateGroupResultLiveData.value = RelateGroupResult(t.count, list)
                                    }
                                }
                            }
                        }

                    })
                }
    }

    /**
     * Asks how many people can still be related, then opens the selector; a count of 0 or less
     * ends with a toast and no selector.
     */
    fun requestRelateGroup(activity: Activity) {
        MeetingRequestApi.requestRelateGroup(meetingCtoModel.roomId, object : ErrorToastCallback<RelateGroupCtoModel>() {

            // Returns true for every error.
            override fun isSilent(e: NetworkException): Boolean {
                return true
            }

            // A failed count request does not stop the flow: the selector still opens with the
            // limit of 10.
            override fun onError(e: NetworkException) {
                super.onError(e)
                relateGroup(activity, 10)
            }

            override fun onSuccess(t: RelateGroupCtoModel) {
                super.onSuccess(t)
                // 0 人，没有可关联的人
                if (t.count <= 0) {
                    toastLiveData.value = ResourceUtils.getString(MeetingStrings.meeting_toast_relate_over)
                    return
                }
                // Caps the selector limit at 10, e.g. a count of 25 gives 10 and a count of 4
                // gives 4.
                relateGroup(activity, t.count.coerceAtMost(10))
            }
        })
    }

    /**
     * Builds user-status models on an io thread and posts them on the main thread in at most two
     * batches, all with the same start time. Example: 75 ids that all resolve give a batch of 30
     * as soon as the 30th is built, then one batch of 45; 20 ids give a single batch of 20; no
     * resolvable ids give no batch.
     */
    fun addInvitedPersons(inviteeIds: List<String>) {
        val start = System.currentTimeMillis()
        Observable.create<List<MeetingUserStatusModel>> { emitter ->
            Logger.d(tag, "justAddInvited observable ${Thread.currentThread().name}")
            val personList = ArrayList<MeetingUserStatusModel>()
            var hasFirstSend = false
            inviteeIds.forEach {
                // Ids with no known person detail are skipped and do not count toward the batch
                // size.
                val personDetail = meetingPersonSyncHelper.getPersonDetail(it) ?: return@forEach
                personList.add(MeetingUserStatusModel.generate(it, personDetail))
                // 只在首次第一次满足 30 个时立即发送
                if (personList.size == MAX_SEND_COUNT && !hasFirstSend) {
                    hasFirstSend = true
                    // A copy is emitted because personList is cleared right after and reused.
                    emitter.onNext(ArrayList(personList))
                    personList.clear()
                }
            }
            // Sends whatever is left after the first batch, or everything when fewer than 30
            // people resolved.
            if (!personList.isNullOrEmpty()) {
                emitter.onNext(ArrayList(personList))
            }
            emitter.onComplete()
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Logger.d(tag, "justAddInvited subscribe ${Thread.currentThread().name} and size is ${it.size}")
                    // start is taken before the work begins, so every batch is posted with the
                    // same start time.
                    ShareControl.postLocalInvites(it, start)
                }
    }

    enum class InviteDialogType {
        LIVE, NO_LIVE_ONLINE, NO_LIVE_OFFLINE
    }

    val inviteDialogTypeLiveData = ThreadMutableLiveData<InviteDialogType>()

    /**
     * A live meeting always yields LIVE and ignores online; otherwise online, true by default,
     * chooses between the two non-live types.
     */
    fun updateInviteDialogType(online: Boolean = true) {
        if (meetingCtoModel.isLiveMeeting) {
            inviteDialogTypeLiveData.value = InviteDialogType.LIVE
        } else {
            inviteDialogTypeLiveData.value = if (online) InviteDialogType.NO_LIVE_ONLINE else InviteDialogType.NO_LIVE_OFFLINE
        }
    }

    /**
     * create() takes no arguments, so an implementation must supply the meeting model and toast
     * live data itself.
     */
    interface AdapterFactory {

        fun create(): SocialViewModelAdapter

    }

}
