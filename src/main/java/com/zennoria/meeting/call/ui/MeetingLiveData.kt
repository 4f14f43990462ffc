/*
 * Gathers a meeting screen's observable state into one holder of LiveData fields that screens and
 * presenters share. HostOutDialogFragment, for example, reaches this holder through its view
 * model's meetingPanel. Each field is a separate channel: a writer sets or posts a value and that
 * field's observers react, with no link between fields. The class has no logic of its own, so the
 * meaning of each value is fixed only by the code that writes and reads it. Most fields are
 * ThreadMutableLiveData, and a few are FilterLiveData from the same library.
 */
package com.zennoria.meeting.call.ui

import androidx.core.util.Pair
import com.galvonex.livedata.FilterLiveData
import com.galvonex.livedata.ThreadMutableLiveData
import com.zennoria.meeting.call.helper.MeetingUserListManager
import com.zennoria.meeting.call.request.CommentCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.camerastatus.DialogParams
import com.zennoria.meeting.call.ui.camerastatus.SharePreviewItem
import com.zennoria.meeting.call.ui.camerastatus.UserCameraState
import com.zennoria.meeting.call.ui.main.VolumeMap
import com.zennoria.meeting.call.ui.main.video.recognize.RecognizeModel
import com.zennoria.meeting.sdk.basis.VideoStats

class MeetingLiveData {
    /**
     * The companion is empty, but it gives other code a MeetingLiveData.Companion to attach
     * extension members to.
     */
    companion object {}

    /**
     * HostOutDialogFragment sets this to 8 when the host picks quit and to 7 when the host picks
     * destroy. Readers must handle both codes.
     */
    val hostOutAction = ThreadMutableLiveData<Int>()
    val cameraEnabled = ThreadMutableLiveData<Boolean>()
    val microphoneEnabled = ThreadMutableLiveData<Boolean>()
    val layoutMode = ThreadMutableLiveData<Int>()
    val screenSharing = ThreadMutableLiveData<Boolean>()
    val videoCount = ThreadMutableLiveData<Int>()

    val speakerCount = ThreadMutableLiveData<Int>()
    val volumeLevels = ThreadMutableLiveData<VolumeMap>()
    val userInfoMap = ThreadMutableLiveData<Map<String, VideoStats>>()
    val currentUserId = ThreadMutableLiveData<String>()
    val filteredText = FilterLiveData<String>()

    val recordingFlag = ThreadMutableLiveData<Boolean>()
    val filteredFlag = FilterLiveData<Boolean>()
    val filteredName = FilterLiveData<String>()
    val filteredTitle = FilterLiveData<String>()

    val meetingId = ThreadMutableLiveData<String>()
    val statusFilter = FilterLiveData<DialogParams>()
    val loadingFlag = ThreadMutableLiveData<Boolean>()
    val dialogType = ThreadMutableLiveData<SharePreviewItem>()
    val pageIndex = ThreadMutableLiveData<Int>()
    /**
     * This uses androidx.core.util.Pair rather than Kotlin's Pair, so values are read through its
     * first and second fields and cannot be destructured the Kotlin way.
     */
    val sizeRange = FilterLiveData<Pair<Int, Int>>()
    val deviceName = ThreadMutableLiveData<String>()
    val onlineUsers = ThreadMutableLiveData<List<MeetingUserStatusModel>>()
    val offlineUsers = ThreadMutableLiveData<List<MeetingUserStatusModel>>()
    val networkState = ThreadMutableLiveData<MeetingUserListManager.MeetingAudioData>()
    val retryCount = ThreadMutableLiveData<Int>()
    val handRaised = ThreadMutableLiveData<Boolean>()
    val speakingUsers = ThreadMutableLiveData<List<MeetingUserStatusModel>>()
    val audioVideoState = ThreadMutableLiveData<Pair<Boolean, Boolean>>()
    val inviteSent = ThreadMutableLiveData<Boolean>()
    val chatEnabled = ThreadMutableLiveData<Boolean>()
    val lockedFlag = ThreadMutableLiveData<Boolean>()
    val pageState = ThreadMutableLiveData<UserCameraState>()
    /**
     * This also uses androidx Pair, pairing an Int with a Boolean, so writers must build it with
     * that class rather than Kotlin's to operator.
     */
    val indexState = ThreadMutableLiveData<Pair<Int, Boolean>>()
    val muteState = ThreadMutableLiveData<Boolean>()
    val toastMessage = ThreadMutableLiveData<String>()
    val kickedFlag = ThreadMutableLiveData<Boolean>()
    val reconnecting = ThreadMutableLiveData<Boolean>()
    val unreadCount = ThreadMutableLiveData<Int>()
    val comments = ThreadMutableLiveData<List<CommentCtoModel>>()
    val pendingInvite = ThreadMutableLiveData<Pair<String, Int>>()
    val selfStatus = ThreadMutableLiveData<MeetingUserStatusModel>()
    val hostStatus = ThreadMutableLiveData<MeetingUserStatusModel>()
    val cameraOff = ThreadMutableLiveData<Boolean>()
    val recognizedFaces = ThreadMutableLiveData<List<RecognizeModel>>()
    val faceDetected = ThreadMutableLiveData<Boolean>()

    /** The host's ban on members' microphones, posted by MeetingCallPresenter2.setMicBanned. */
    val micBannedData = ThreadMutableLiveData<Boolean>()

    /** Set to true once a phone call of the meeting has been answered. */
    val callAnswered = ThreadMutableLiveData<Boolean>()

    /** Whether the connected-mike strips show avatars and stats; the strips show them by default. */
    val showAvatarLiveData = ThreadMutableLiveData<Boolean>()
}
