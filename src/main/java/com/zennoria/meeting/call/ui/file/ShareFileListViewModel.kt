/*
 * Backs the meeting's shared-file list screen. It loads, uploads, deletes, starts and stops
 * sharing of files through MeetingRequestApi, and it reports outcomes through thread-aware live
 * data that the view observes. Server list replies, upload results and deletion events all go into
 * UploadFileDataHelper, whose change listener publishes the merged list to sharedFiles. Share
 * decisions read the global share state in MeetingStateHolder to choose between starting, asking
 * for confirmation, showing a tip or waiting for the host. Meeting events come in through an event
 * adapter added in init, and bus events through a receiver registered in init and unregistered in
 * onCleared.
 */
package com.zennoria.meeting.call.ui.file

import android.app.Activity
import android.app.Application
import com.squareup.otto.Subscribe
import com.melvenix.android.util.BusProvider
import com.melvenix.android.util.ResourceUtils
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.ext.isCurrentUser
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.ErrorToastCallback
import com.galvonex.meeting.common.request.ShareFileErrorCallback
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.service.ISelectorService
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.control.MeetingEventAdapter
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.MeetingCallback
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel
import com.zennoria.meeting.call.ui.main.MeetingStateHolder
import com.zennoria.meeting.call.ui.share.event.ShareControl

class ShareFileListViewModel(application: Application) : ChildMeetingViewModel(application) {
    val sharedFiles = ThreadMutableLiveData<List<ShareFileCtoModel>>()
    /**
     * Set to true when a bus event reports that a file share ended or that a sharer's name
     * changed, so the view can reload.
     */
    val refreshRequired = ThreadMutableLiveData<Boolean>()
    val selectedFile = ThreadMutableLiveData<ShareFileCtoModel>()
    /**
     * Carries the file together with the dialog title already formatted by showStopShareDialog.
     */
    val stopShareDialog = ThreadMutableLiveData<Pair<ShareFileCtoModel, String>>()
    val shareConfirm = ThreadMutableLiveData<ShareFileCtoModel>()
    val shareTip = ThreadMutableLiveData<String>()
    val waitForHost = ThreadMutableLiveData<ShareFileCtoModel>()

    /**
     * Built on first use. The listener is attached inside apply, so it is in place before any list
     * operation can report a change.
     */
    private val uploadHelper by lazy {
        UploadFileDataHelper().apply {
            setChangeListener(object : FileListListener {
                override fun onChanged(list: List<ShareFileCtoModel>) {
                    this@ShareFileListViewModel.sharedFiles.value = list
                }
            })
        }
    }
    /**
     * Held as a Lazy and forced in init, so the adapter exists from construction and captures
     * roomId at that point.
     */
    private val meetingStatusHandler = lazy {
        object : MeetingEventAdapter(roomId) {
            override fun onConvertFile(
                status: String?,
                file: String?,
                success: Boolean,
                msg: String?
            ) {
                super.onConvertFile(status, file, success, msg)
                // Every conversion result, successful or not, triggers a full reload of the list
                // from the server.
                refreshSharedFiles()
            }

            override fun onShareFileDeleted(
                userId: String?,
                name: String?,
                fileId: String?,
                bizId: String?
            ) {
                super.onShareFileDeleted(userId, name, fileId, bizId)
                // A null fileId is ignored. Otherwise the entry is dropped locally without another
                // server request.
                fileId?.let {
                    uploadHelper.delete(it)
                }
            }
        }
    }

    private val shareEventReceiver = ShareEventReceiver()

    /**
     * The handler is forced and added, and the receiver is registered, while the view model is
     * being constructed. Both therefore start receiving events before any screen action.
     */
    init {
        addEventHandler(meetingStatusHandler.value)
        BusProvider.getBus().register(shareEventReceiver)
    }

    /**
     * On success a non-null list replaces every bucket in uploadHelper. A null reply or null list
     * leaves the shown list unchanged, and errors go to ErrorToastCallback.
     */
    fun refreshSharedFiles() {
        MeetingRequestApi
            .getShareFileList(roomId, object : ErrorToastCallback<ShareFileListCtoModel>() {
                override fun onSuccess(data: ShareFileListCtoModel?) {
                    super.onSuccess(data)
                    data?.list?.let { list ->
                        uploadHelper.replaceAll(list)
                    }
                }
            })
    }

    /**
     * Looks up the selector service by name and casts it. The id and name of the picked document
     * are then sent to the room.
     */
    fun selectFileToShare(activity: Activity) {
        (ServiceLocator.getInstance()
            .getService("selector") as ISelectorService)
            .selectDocumentation(
                activity,
                ResourceUtils.getString2(R.string.meeting_share_select_file_title)
            ) { fileId, fileName ->
                sendFileToRoom(fileId, fileName)
            }
    }

    private fun sendFileToRoom(fileId: String, fileName: String?) {
        MeetingRequestApi
            .sendFile(roomId, fileId, fileName, object : ErrorToastCallback<ShareFileCtoModel>() {
                // A returned model is added or moved to the front of its state bucket. A null
                // reply changes nothing.
                override fun onSuccess(data: ShareFileCtoModel?) {
                    super.onSuccess(data)
                    data?.let { uploadHelper.addOrUpdate(it) }
                }
            })
    }

    /**
     * Asks the local device helper and, when it succeeds, remembers this file as the last share.
     */
    fun confirmShareFile(shareFileCtoModel: ShareFileCtoModel) {
        // When deviceHelper is null the callback never runs, so no share is recorded.
        CallHelper.getInstance().deviceHelper?.applyToSpeak { result ->
            onShareConfirmed(shareFileCtoModel, result)
        }
    }

    private fun onShareConfirmed(shareFileCtoModel: ShareFileCtoModel, result: Boolean) {
        // Only a true result records the id and notifies device listeners. A false result leaves
        // the share state untouched.
        if (result) {
            MeetingStateHolder.getInstance().shareState.lastShareId = shareFileCtoModel.id
            CallHelper.getInstance().notifyDeviceUpdated()
        }
    }

    /**
     * Files that are not successfully converted are ignored. The checks run in this order: first,
     * if this file is already shared, someone else's share shows a toast naming the sharer and the
     * user's own share is started again. Second, if another share is active, the user's own share
     * raises shareConfirm and another user's share raises shareTip. Third, if host mode is on and
     * the device is not connected, the user either gets a wait toast (already applied) or
     * waitForHost is raised. Otherwise sharing starts.
     */
    fun handleShareClick(shareFileCtoModel: ShareFileCtoModel) {
        if (!shareFileCtoModel.isSuccess) {
            return
        }
        val holder = MeetingStateHolder.getInstance()
        val shareState = holder.shareState
        if (shareState.shareId == shareFileCtoModel.id) {
            if (!shareState.shareUserId.isCurrentUser()) {
                titleLiveData.value = ResourceUtils.getFormattedString(
                    R.string.meeting_file_format_toast_share,
                    shareState.shareSource
                )
                return
            }
            startShareFile(shareFileCtoModel)
            return
        }

        if (shareState.hasShareId()) {
            if (shareState.shareUserId.isCurrentUser()) {
                shareConfirm.value = shareFileCtoModel
                return
            }

            shareTip.value = ResourceUtils.getFormattedString(
                R.string.meeting_file_share_dialog_no_tip,
                shareState.shareSource
            )
            return
        }

        val deviceHelper = CallHelper.getInstance().deviceHelper
        // The host-mode gate applies only when a device helper exists. Without one, sharing starts
        // directly.
        if (deviceHelper != null
            && meetingCtoModel.isHostMode
            && !deviceHelper.isConnected
        ) {
            if (deviceHelper.hasApplied()) {
                titleLiveData
                    .value = ResourceUtils.getString2(R.string.meeting_toast_wait_for_host)
                return
            }

            waitForHost.value = shareFileCtoModel
            return
        }

        startShareFile(shareFileCtoModel)
    }

    fun startShareFile(shareFileCtoModel: ShareFileCtoModel) {
        // The result is handled by ShareFileCallback, which keeps both the file model and this
        // view model so it can report back.
        MeetingRequestApi.startShareFile(
            roomId, shareFileCtoModel.id,
            ShareFileCallback(shareFileCtoModel, this)
        )
    }

    fun shareExistingFile(shareFileCtoModel: ShareFileCtoModel) {
        // fileId must be non-null, or the !! throws a NullPointerException. The file is then sent
        // to the room again under its existing id and name.
        val fileId = shareFileCtoModel.fileId!!
        sendFileToRoom(fileId, shareFileCtoModel.fileName)
    }

    /**
     * Error codes 6000003 and 6000011 are treated as silent: their server message goes to
     * shareTip, and other codes defer to the parent's handling. On success the callback marks the
     * current user as the sharer, posts the file as the active share and sets endedLiveData to
     * true.
     */
    class ShareFileCallback(
        private val shareFileCtoModel: ShareFileCtoModel,
        private val viewModel: ShareFileListViewModel
    ) : ShareFileErrorCallback<String>() {
        override fun isSilent(e: NetworkException): Boolean {
            if (e.errorCode == 6000003 || e.errorCode == 6000011) {
                viewModel.shareTip.value = e.errorMessage
                return true
            }
            return super.isSilent(e)
        }

        override fun onSuccess(data: String?) {
            super.onSuccess(data)
            shareFileCtoModel.shareUserId = CallHelper.getInstance().userId
            ShareControl.postActiveShareFile(shareFileCtoModel)
            viewModel.endedLiveData.value = true
        }
    }

    fun showStopShareDialog(shareFileCtoModel: ShareFileCtoModel) {
        // Files that are not the current share are ignored. For the user's own share the title
        // uses the stop-share format with the file label; for someone else's share it also names
        // the sharer.
        val shareState = MeetingStateHolder.getInstance().shareState
        if (shareState.shareId != shareFileCtoModel.id) {
            return
        }

        val tip: String = if (shareState.shareUserId.isCurrentUser()) {
            ResourceUtils.getFormattedStrings(
                R.string.meeting_dialog_stop_share_format_title,
                R.string.meeting_share_file
            )
        } else {
            ResourceUtils.getFormattedString(
                R.string.meeting_dialog_stop_other_share_title,
                shareState.shareSource,
                ResourceUtils.getString2(R.string.meeting_share_file)
            )
        }
        stopShareDialog.value = Pair(shareFileCtoModel, tip)
    }

    fun stopShare(shareFileCtoModel: ShareFileCtoModel) {
        // Only the file recorded as the current share can be stopped. For any other file the
        // method returns without sending a request.
        val shareState = MeetingStateHolder.getInstance().shareState
        if (shareState.shareId != shareFileCtoModel.id) {
            return
        }

        MeetingRequestApi.stopShareFile(
            roomId, shareFileCtoModel.id,
            StopShareCallback()
        )
    }

    /**
     * Returns true, and shows a toast naming the sharer, when the file is the one currently
     * shared. Callers then skip selecting or deleting it.
     */
    private fun rejectIfDeleting(shareFileCtoModel: ShareFileCtoModel): Boolean {
        if (MeetingStateHolder.getInstance().isShareId(shareFileCtoModel.id)) {
            titleLiveData.value = ResourceUtils.getFormattedString(
                R.string.meeting_file_format_toast_delete,
                MeetingStateHolder.getInstance().shareState.shareSource
            )
            return true
        }
        return false
    }

    fun selectFileForShare(shareFileCtoModel: ShareFileCtoModel) {
        if (rejectIfDeleting(shareFileCtoModel)) {
            return
        }

        selectedFile.value = shareFileCtoModel
    }

    fun deleteFile(shareFileCtoModel: ShareFileCtoModel) {
        if (rejectIfDeleting(shareFileCtoModel)) {
            return
        }

        // After a successful server delete the id is removed locally. A later removal of an id
        // that is no longer present changes nothing and sends no update.
        MeetingRequestApi.deleteFile(roomId, shareFileCtoModel.id,
            object : ErrorToastCallback<String?>() {
                override fun onSuccess(data: String?) {
                    super.onSuccess(data)
                    uploadHelper.delete(shareFileCtoModel.id)
                }
            })
    }

    class StopShareCallback : MeetingCallback() {
        override fun onStateHandled() {
            super.onStateHandled()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering the receiver stops bus events from reaching this view model after it is
        // cleared.
        BusProvider.getBus().unregister(shareEventReceiver)
    }

    /**
     * Declared inner so its handlers can set this view model's live data. Only ended file shares
     * mark a refresh, while started shares and non-file shares are ignored. Every user-name event
     * marks a refresh.
     */
    private inner class ShareEventReceiver {
        @Subscribe
        fun onEvent(event: ShareControl.ShareChangedEvent) {
            if (event.isFile && !event.isShare) {
                refreshRequired.value = true
            }
        }

        @Subscribe
        fun onEvent(event: ShareControl.ShareFileUserNameEvent) {
            refreshRequired.value = true
        }
    }
}
