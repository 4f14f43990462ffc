/*
 * Android ViewModel that runs one meeting or phone-call screen and turns call events into values
 * on a single MeetingLiveData container (viewData) that the UI observes. The constructor takes the
 * meeting model, RTC engine and device helper from the CallHelper singleton, registers the control
 * and SDK listeners, and builds helper objects whose listener classes write into viewData. start()
 * must run after construction: it seeds viewData, then either loads room status (invitee) or joins
 * through MeetingJoinHelper. Button methods change devices through LocalDeviceHelper, mirror state
 * with the refresh methods and publish it with syncUserStatus. Each teardown path removes the
 * listeners before CallHelper is destroyed.
 */
package com.zennoria.meeting.call.ui;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.activity.result.ActivityResultHelper;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.bean.UserInfoResult;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.galvonex.meeting.common.session.BannerManager;
import com.galvonex.meeting.common.session.PersonCache;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.overlay.OverlayPermissionTips;
import com.zennoria.meeting.call.MeetingCallFactory;
import com.zennoria.meeting.call.MeetingResources.MeetingStrings;
import com.zennoria.meeting.call.control.MeetingEventAdapter;
import com.zennoria.meeting.call.floatball.FloatBallManager;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.helper.LocalDeviceHelper;
import com.zennoria.meeting.call.helper.MeetingCallPresenter;
import com.zennoria.meeting.call.helper.MeetingCallPresenter2;
import com.zennoria.meeting.call.helper.MeetingJoinHelper;
import com.zennoria.meeting.call.helper.MeetingListener;
import com.zennoria.meeting.call.helper.MeetingUserListManager;
import com.zennoria.meeting.call.helper.VideoStatsPoller;
import com.zennoria.meeting.call.recognize.RecognizeMessage;
import com.zennoria.meeting.call.request.CommentCtoModel;
import com.zennoria.meeting.call.request.JoinCtoModel;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.apply.ApplyDataHelper;
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionViewModel;
import com.zennoria.meeting.call.ui.camerastatus.DialogParams;
import com.zennoria.meeting.call.ui.camerastatus.SharePreviewItem;
import com.zennoria.meeting.call.ui.listener.ListChangedListener;
import com.zennoria.meeting.call.ui.main.MeetingStateHolder;
import com.zennoria.meeting.call.ui.main.VolumeMap;
import com.zennoria.meeting.call.ui.main.live.comment.CommentDataHelper;
import com.zennoria.meeting.call.ui.main.video.recognize.RecognizeDataHelper;
import com.zennoria.meeting.call.ui.main.video.recognize.RecognizeModel;
import com.zennoria.meeting.call.ui.share.event.ShareControl;
import com.zennoria.meeting.call.ui.social.SocialViewModelAdapter;
import com.zennoria.meeting.sdk.basis.AudioVolumeInfo;
import com.zennoria.meeting.sdk.basis.BeautyParams;
import com.zennoria.meeting.sdk.basis.JoinParams;
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl;
import com.zennoria.meeting.sdk.basis.VideoConfig;
import com.zennoria.meeting.sdk.basis.VideoSize;
import com.zennoria.meeting.sdk.basis.VideoStats;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Serves three provider interfaces from the same state: the MeetingCallUi getters hand out the
 * helpers built in the constructor, getViewModel() returns the one AttendeeActionViewModel, and
 * create() returns the one SocialViewModelAdapter, so every caller shares those instances.
 */
public class MeetingViewModel extends AndroidViewModel implements MeetingCallUi, AttendeeActionViewModel.ViewModelProvider2, SocialViewModelAdapter.AdapterFactory {
    private static final String TAG = "MeetingViewModel";
    /**
     * The same id is passed to preloadEffect in playRingIfPhone and to playEffect when the join
     * waits for the room, which pairs the preloaded ring with the one that is played.
     */
    private static final int ringSoundId = -2112321884;
    /**
     * Registered on the Otto bus in the constructor and unregistered in onCleared; the same
     * instance must be kept because unregistering is done by reference.
     */
    private ShareEventSubscriber shareEventSubscriber = new ShareEventSubscriber();
    private ActivityResultHelper activityResultHelper = new ActivityResultHelper();
    private MeetingJoinHelper joinHelper = new MeetingJoinHelper();
    private CommentDataHelper commentHelper = new CommentDataHelper();
    /**
     * Every listener class and click method writes into this container; getMeetingPanel() exposes
     * it to the UI.
     */
    private MeetingLiveData viewData = new MeetingLiveData();
    /**
     * Kept in fields so unregisterListeners can pass CallHelper the same instances it was given in
     * registerListeners.
     */
    private SdkEventCallback sdkEventCallback = new SdkEventCallback();
    private LocalDeviceHelper.DeviceChangedListener deviceCallback = new DeviceListener();
    /**
     * Starts true; updateControlShow flips it, and setControlShow mirrors each new value into the
     * mute-state live value.
     */
    private boolean controlShow = true;
    private RecognizeDataHelper recognizeHelper = new RecognizeDataHelper(new RecognizeCallback());
    /**
     * Set only by start() and never cleared, so isStarted() reports whether start() has run on
     * this instance.
     */
    private boolean started;
    private MeetingCtoModel meetingModel;
    private PersonCache personManager;
    private LocalDeviceHelper deviceHelper;
    private MeetingCallPresenter2 callActionHelper;
    private MeetingCallPresenter userHelper;
    private VideoStatsPoller videoStatsHelper;
    private MeetingUserListManager userStatusHelper;
    private ApplyDataHelper applyHelper;
    private MeetingDeviceControl rtcEngine;
    private ControlEventCallback controlCallback;
    private boolean isCreator;
    private boolean isInvitee;
    private boolean joined;
    /**
     * Assigned only when this user created the meeting; syncUserStatus reads it only behind the
     * isCreator check, so it stays 0 for other users without effect.
     */
    private long createTime;
    /**
     * Raised by markPending and read and cleared by notifyResult, so it tags exactly one following
     * result.
     */
    private boolean flagPending;
    /**
     * Holds the first non-empty user id passed to bindLinkedUser; once set, later calls do
     * nothing.
     */
    private String linkedUserId;
    private SocialViewModelAdapter socialAdapter;
    private AttendeeActionViewModel attendeeAction;

    /**
     * Non-null once scheduleDestroy has started its timer; joinMeeting returns early while it is
     * set, and onCleared disposes it.
     */
    io.reactivex.disposables.Disposable disposable;

    /**
     * Fetches the activity-scoped instance that create() stored; ViewModelProviders returns the
     * stored instance for the same activity and class.
     */
    public static MeetingViewModel obtain(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(MeetingViewModel.class);
    }

    /**
     * The factory fields must be filled before get(); the factory is only consulted when the
     * activity has no stored MeetingViewModel yet, so a second call for the same activity returns
     * the first instance and its arguments are ignored.
     */
    public static MeetingViewModel create(FragmentActivity activity, boolean isCreator, boolean isInvitee, MeetingCtoModel model) {
        MeetingViewModelFactory factory = new MeetingViewModelFactory(activity.getApplication());
        factory.isCreator = isCreator;
        factory.isInvitee = isInvitee;
        factory.meetingModel = model;
        return ViewModelProviders.of(activity, factory).get(MeetingViewModel.class);
    }


    // 1 for portrait, 2 for landscape
    private int orientationOf(VideoSize videoSize) {
        if (videoSize == null) {
            return 1;
        }
        boolean verticalRotation = videoSize.getRotation() == 0 || videoSize.getRotation() == 180;
        boolean horizonSize = videoSize.getWidth() > videoSize.getHeight();
        return verticalRotation ^ horizonSize ? 1 : 2;
    }

    /**
     * Order matters: meetingModel is assigned first because the room id, meeting type and invitee
     * list read by every later step come from it.
     */
    public MeetingViewModel(Application application, boolean isCreator, boolean invite, MeetingCtoModel model) {
        super(application);
        this.isCreator = isCreator;
        this.isInvitee = invite;
        // Only the creator gets a creation timestamp, which feeds the 6-second window in
        // syncUserStatus.
        if (isCreator) {
            createTime = System.currentTimeMillis();
        }
        meetingModel = CallHelper.getInstance().initMeeting(model);
        personManager = MeetingStateHolder.getInstance().mediaState.getSyncer();
        rtcEngine = CallHelper.getInstance().getRtcEngine();
        controlCallback = new ControlEventCallback(meetingModel.getRoomId());
        registerListeners();
        deviceHelper = CallHelper.getInstance().getDeviceHelper();
        deviceHelper.setDeviceChangedListener(deviceCallback);
        callActionHelper = new MeetingCallPresenter2(this);
        videoStatsHelper = new VideoStatsPoller(meetingModel.getRoomId());
        videoStatsHelper.setStatsCallback(new VideoStatsListener());
        userHelper = new MeetingCallPresenter(this);
        userStatusHelper = new MeetingUserListManager(meetingModel);
        userStatusHelper.setConMikeListener(new UserListListener());
        // Audio meetings get the per-user audio data listener and video meetings the online
        // listener; a meeting that is neither gets no extra list listener.
        if (isAudioMeeting()) {
            userStatusHelper.setAudioDataListener(new MikeStateListener());
        } else if (meetingModel.isVideoMeeting()) {
            userStatusHelper.setOnlineListener(new VideoUserListener());
        }
        applyHelper = new ApplyDataHelper(this);
        applyHelper.setListener(new ApplyListener());
        // Both adapters get the same live value this class posts message text into, so their
        // messages reach the same place as the toasts set here.
        socialAdapter = new SocialViewModelAdapter(meetingModel, viewData.getMeetingId());
        attendeeAction = new AttendeeActionViewModel(meetingModel, viewData.getMeetingId(), null);
        BusProvider.getBus().register(shareEventSubscriber);

        // Runs last because it needs personManager and viewData, both already set up above.
        loadInvitee();
    }


    /**
     * linkedUserId is set before the async lookup returns, so a second call made while the first
     * lookup is pending is ignored too; the loaded person is posted as the host status.
     */
    private void bindLinkedUser(String userId) {
        if (TextUtils.isEmpty(linkedUserId)) {
            linkedUserId = userId;
            personManager.getPersonDetailAsync(userId, new PersonCache.UserNameCallback() {
                @Override
                public void onPersonLoaded(UserInfoResult userInfo) {
                    viewData.getHostStatus().setValue(MeetingUserStatusModel
                            .generate(userId, userInfo.getPersonDetail()));
                }
            });
        }
    }

    /**
     * Callers post their message first and then call this, so after 1500 ms the filtered flag is
     * raised and CallHelper is destroyed while the message has been on screen for that time.
     */
    private void scheduleDestroy() {
        disposable = io.reactivex.Observable.timer(1500L, TimeUnit.MILLISECONDS)
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Logger.debug(TAG, "accept: ");
                        viewData.getFilteredFlag().setValue(true);
                        CallHelper.getInstance().destroy();
                    }
                });
    }


    /**
     * Mirrors whether the local user is connected into the screen-sharing live value, using the
     * only-if-changed setter.
     */
    private void refreshConnected() {
        viewData.getScreenSharing()
                .setValueIfChanged(deviceHelper.isConnected());
    }


    /**
     * Refreshes the connected flag first, then mirrors the camera-open state into the
     * microphone-enabled live value.
     */
    private void refreshCamera() {
        refreshConnected();
        viewData.getMicrophoneEnabled()
                .setValueIfChanged(deviceHelper.isCameraOpen());
    }

    /**
     * Picks a layout code for the speak control. With the device open, OPENING_SHOW gives 4 and
     * OPENED gives 1; any other status leaves the value unchanged, and the early return skips the
     * host-mode rules. With it closed, a non-host in host mode who is not connected gets 3 while a
     * link request is pending and 2 otherwise; everyone else gets 0.
     */
    private void refreshMike() {
        refreshConnected();
        if (deviceHelper.isDeviceOpen()) {
            if (deviceHelper.getDeviceStatus() == LocalDeviceHelper.DeviceStatus.OPENING_SHOW) {
                viewData.getLayoutMode().setValueIfChanged(4);
            } else if (deviceHelper.getDeviceStatus() == LocalDeviceHelper.DeviceStatus.OPENED) {
                viewData.getLayoutMode().setValueIfChanged(1);
            }
            return;
        }
        if (meetingModel.isHostMode() && !deviceHelper.isConnected()
                && !meetingModel.isHost()) {
            if (deviceHelper.isLinkPending()) {
                viewData.getLayoutMode().setValueIfChanged(3);
            } else {
                viewData.getLayoutMode().setValueIfChanged(2);
            }
        } else {
            viewData.getLayoutMode().setValueIfChanged(0);
        }
    }

    /**
     * Publishes the local user's camera and mike state to the user list and the presenter. Being
     * connected or sharing the screen counts as on the mike. One case is skipped: the creator, not
     * yet connected, whose device is still opening within 6000 ms of creation and who is already
     * in the con-mike list. Example: 4 s after creating, that call returns; at 7 s the status is
     * published.
     */
    private void syncUserStatus() {
        boolean conMike = deviceHelper.isConnected() || MeetingStateHolder.getInstance().isSelfSharing();
        if (!conMike && isCreator && deviceHelper.isOpening() && System.currentTimeMillis() - createTime <= 6000) {
            if (userStatusHelper.getConMikeByUserId(Me.get().userId) != null) {
                Logger.debug(TAG, "checkAndUpdateLinkedUser: is Create and opening");
                return;
            }
        }
        // Camera and mike become 1 or 0; the uid comes from the meeting's user info so the entry
        // matches the SDK uid.
        MeetingUserStatusModel statusModel = MeetingUserStatusModel
                .generate(Me.get(), deviceHelper.isCameraOpen() ? 1 : 0, deviceHelper.isOpened() ? 1 : 0,
                        conMike);
        statusModel.setUid(meetingModel.getUserInfo().getUid());
        userStatusHelper.updateStatus(statusModel);
        userHelper.onUserStatusChanged(statusModel);
    }

    /**
     * Differs from syncUserStatus: it always marks the user as on the mike, reads isDeviceOpen
     * rather than isOpened, sets no uid and only updates the user list, not the presenter.
     */
    private void sendLocalStatus() {
        MeetingUserStatusModel statusModel = MeetingUserStatusModel
                .generate(Me.get(), deviceHelper.isCameraOpen() ? 1 : 0, deviceHelper.isDeviceOpen() ? 1 : 0,
                        true);
        userStatusHelper.updateStatus(statusModel);
    }

    private void registerListeners() {
        CallHelper.getInstance().addListener(controlCallback);
        CallHelper.getInstance().addListener(sdkEventCallback);
    }

    /**
     * Called from leave, exit, close, cancelHandOff, onReject, onDestroy and onCleared, so the
     * same listeners can be asked to be removed more than once.
     */
    private void unregisterListeners() {
        Logger.debug(TAG, "cleanListener: ");
        CallHelper.getInstance().removeListener(controlCallback);
        CallHelper.getInstance().removeListener(sdkEventCallback);

    }


    /**
     * Only phone meetings act here: the creator preloads the ring and starts the call timeout, a
     * callee who is not an invitee gets the accepted message, and an invitee gets nothing.
     */
    private void playRingIfPhone() {
        if (meetingModel.isPhoneMeeting()) {
            if (isCreator) {
                rtcEngine.getAudioEffectManager().preloadEffect(ringSoundId, "/assets/meeting_phone_ring.mp3");
                // 主动拨打电话开启计时
                CallHelper.getInstance().startCallTimeout();
            } else if (!isInvitee) {
                viewData.getMeetingId().setValue(ResourceUtils
                        .getString2(MeetingStrings.meeting_phone_accepted));
            }

        }
    }

    /**
     * For phone meetings the other party is bound: if this user is the creator it is the first
     * invitee, returning early when the list is empty; otherwise it is the creator.
     */
    private void loadInvitee() {
        if (meetingModel.isPhoneMeeting()) {
            String userId;
            if (Me.get().isCurrentMe(meetingModel.getCreatorUserId())) {
                if (meetingModel.getInviteeUserIds().size() <= 0) {
                    return;
                }
                userId = meetingModel.getInviteeUserIds().get(0);
            } else {
                userId = meetingModel.getCreatorUserId();
            }
            bindLinkedUser(userId);
        }
    }

    /**
     * Sets up the device controls for start(). The route value uses 0 while the mike is locked, 1
     * for the speakerphone and 2 for the earpiece, the same codes as toggleSpeaker and
     * audioRouteChanged. The host's name is then loaded asynchronously into the current-user live
     * value.
     */
    private void refreshDevices() {
        refreshCamera();
        refreshMike();
        if (deviceHelper.isMikeLocked()) {
            viewData.getVideoCount().setValue(0);
        } else {
            viewData.getVideoCount().setValue(deviceHelper.isSpeakerphoneEnabled() ? 1 : 2);
        }
        personManager.getPersonDetailAsync(meetingModel.getHostUserId(), new PersonCache.UserNameCallback() {
            @Override
            public void onPersonLoaded(UserInfoResult userInfo) {
                viewData.getCurrentUserId().setValue(userInfo.getPersonDetail().name);
            }
        });
    }

    /**
     * Runs after a successful join. The creator is linked to speak automatically; other users in a
     * phone meeting also apply to speak, while in any other meeting they only refresh the room
     * data.
     */
    private void loadDataAfterRoom() {
        CallHelper.getInstance().start();
        if (isCreator) {
            BannerManager.getInstance().refresh();
            Logger.debug(TAG, "loadDataAfterRoomSuccess: is Create auto link");
            deviceHelper.applyToSpeak(new DeviceCallback());
        } else {
            if (!meetingModel.isPhoneMeeting()) {
                callActionHelper.refreshAll();
                return;
            }
            deviceHelper.applyToSpeak(new DeviceCallback());
        }
    }


    public int getVideoOrientation(String uid) {
        VideoSize videoSize = CallHelper.getInstance().getVideoSize(uid);
        return orientationOf(videoSize);
    }

    /**
     * Reads the cached person synchronously and returns an empty string, never null, when the
     * person or the photo URL is missing.
     */
    public String getPhotoUrl(String userId) {
        PersonDetail personDetail = personManager.getPersonDetailSync(userId);
        if (personDetail != null && personDetail.getPhotoUrl() != null) {
            return personDetail.getPhotoUrl();
        } else {
            return "";
        }
    }

    /**
     * Points the stats poller at this uid and stores it as the full-screen uid, which onUserLeaved
     * later compares against the leaving user's provider id.
     */
    public void setActiveUser(String uid) {
        videoStatsHelper.setWatchedUid(uid);
        CallHelper.getInstance().updateFullScreenUid(uid);
    }


    /**
     * Returns without doing anything while a join is in progress, while a call other than a phone
     * meeting is running, or once a delayed destroy is scheduled. Otherwise the overlay permission
     * check runs and its callback shows the float ball and raises the filtered flag whatever the
     * granted result is.
     */
    public void joinMeeting(FragmentActivity context1) {

        if (joinHelper.isActive()) {
            return;
        }
        if (CallHelper.getInstance().isCalling() && !meetingModel.isPhoneMeeting()) {
            return;
        }


        if (disposable != null) {
            return;
        }
        activityResultHelper.checkOverlayPermission(context1, new OverlayPermissionTips.OverlayPermissionCallback() {
            @Override
            public void onResult(boolean granted, boolean isRequest) {
                super.onResult(granted, isRequest);
                FloatBallManager.getInstance().show(meetingModel);
                viewData.getFilteredFlag().setValue(true);
            }
        });
    }

    public void joinRoom(String device, boolean isPhone) {
        // The same flag start() raises before joining and the join callbacks clear on success or
        // failure.
        viewData.getCameraEnabled().setValue(true);
        joinHelper.requestJoin(device, isPhone, meetingModel.getRelateGroupId());
    }


    /****************** 对应点击事件开始 ************************************/

    public void stopRtc() {
        rtcEngine.leaveRoom("");
    }

    @Override
    public MeetingLiveData getMeetingPanel() {
        return viewData;
    }

    @Override
    public PersonCache getMeetingBridge() {
        return personManager;
    }

    /**
     * Tells CallHelper the screen is in the foreground and resets the retry value to 0, the code
     * start() uses when no call is in progress.
     */
    public void resetCallState() {
        CallHelper.getInstance().onForeground();
        viewData.getRetryCount().setValue(0);
    }

    @Override
    public MeetingUserListManager getHelperState() {
        return userStatusHelper;
    }

    @Override
    public ApplyDataHelper getApplyMikeController() {
        return applyHelper;
    }

    @Override
    public MeetingCtoModel getMeetingModel() {
        return meetingModel;
    }

    @Override
    public LocalDeviceHelper getLocalDeviceHelper() {
        return deviceHelper;
    }

    @Override
    public MeetingCallPresenter2 getDeviceState() {
        return callActionHelper;
    }

    @Override
    public CommentDataHelper getCommentController() {
        return commentHelper;
    }

    @Override
    public VideoStatsPoller getPanelState() {
        return videoStatsHelper;
    }


    /**
     * Closes the mike, then refreshes the layout code and publishes the new status, all at once
     * without waiting for a device callback.
     */
    public void refreshLocalDevice() {
        deviceHelper.closeMike();
        refreshMike();
        syncUserStatus();
    }

    /**
     * Audio meetings open only the mike and live meetings open camera and mike; other meeting
     * types open nothing.
     */
    public void openDevice() {
        if (meetingModel.isAudioMeeting()) {
            deviceHelper.openMike(new DeviceCallback());
        } else if (meetingModel.isLiveMeeting()) {
            deviceHelper.openCameraAndMike(new DeviceCallback());
        }
    }

    /**
     * Closing refreshes and publishes at once through closeCamera; opening updates the UI later
     * through DeviceCallback.
     */
    public void toggleCamera() {
        if (deviceHelper.isCameraOpen()) {
            closeCamera();
        } else {
            deviceHelper.openCamera(new DeviceCallback());
        }
    }

    public void switchCamera() {
        rtcEngine.switchCamera();
    }

    /**
     * Checks in order: ignore clicks while the device is opening, close an open device, open the
     * mike when already connected, and otherwise follow the room mode. Example: a non-host in host
     * mode who is not connected applies to speak instead of opening the mike, while the host or
     * anyone in free mode opens it directly.
     */
    public void toggleMike() {
        if (deviceHelper.isOpening()) {
            return;
        }
        if (deviceHelper.isDeviceOpen()) {
            refreshLocalDevice();
        } else if (deviceHelper.isConnected()) {
            deviceHelper.openMike(new DeviceCallback());
        } else if (meetingModel.isHostMode()) {
            if (!meetingModel.isHost()) {
                deviceHelper.applyToSpeak(new DeviceCallback());
            } else {
                deviceHelper.openMike(new DeviceCallback());
            }
        } else {
            deviceHelper.openMike(new DeviceCallback());
        }
    }

    /**
     * A connected user refreshes their own attendee status; anyone else applies to speak.
     */
    public void handleLinkClick() {
        if (deviceHelper.isConnected()) {
            attendeeAction.refreshSelfStatus();
        } else {
            deviceHelper.applyToSpeak(new DeviceCallback());
        }
    }

    /**
     * When the mike is locked only the disabled message is shown; otherwise the route is flipped,
     * the new 1 (speaker) or 2 (earpiece) code is posted, and the message names the new route.
     */
    public void toggleSpeaker() {
        int toastMessage;
        if (!deviceHelper.isMikeLocked()) {
            deviceHelper.setSpeakerphoneEnabled(!deviceHelper.isSpeakerphoneEnabled());
            viewData.getVideoCount().setValue(deviceHelper.isSpeakerphoneEnabled() ? 1 : 2);
            toastMessage = deviceHelper.isSpeakerphoneEnabled() ? MeetingStrings.meeting_toast_route_to_speaker : MeetingStrings.meeting_toast_route_to_earpiece;
        } else {
            toastMessage = MeetingStrings.meeting_toast_speaker_disable;
        }
        viewData.getMeetingId().setValue(ResourceUtils.getString2(toastMessage));
    }

    /**
     * togglePolling returns the new polling state, which the loading flag and the debug message
     * then mirror.
     */
    public void toggleDebug() {

        if (videoStatsHelper.togglePolling()) {
            viewData.getLoadingFlag().setValue(true);
            viewData.getMeetingId().setValue("debug is open");
        } else {
            viewData.getLoadingFlag().setValue(false);
            viewData.getMeetingId().setValue("debug is close");
        }
    }


    //************************对应点击事件结束**********************************


    public void leave() {
        // Sets the dismiss flag on CallHelper before destroying it, which separates this path from
        // exit().
        unregisterListeners();
        CallHelper.getInstance().setDismissFlag(true).destroy();
    }


    /**
     * Marks the next result passed to notifyResult as pending.
     */
    public void markPending() {
        flagPending = true;
    }

    public boolean isStarted() {
        return started;
    }

    public MeetingCallPresenter getUserStatusHelper() {
        return userHelper;
    }

    @Override
    public AttendeeActionViewModel getViewModel() {
        return attendeeAction;
    }

    @Override
    public SocialViewModelAdapter create() {
        return socialAdapter;
    }

    /**
     * Posts a code for what happens when the user leaves: a live host gets 4; another host gets 1
     * when the stored page is above 1 (set by onOnlineChanged) and 7 otherwise; a non-host gets 6.
     */
    public void refreshHostState() {

        if (meetingModel.isHost()) {
            if (meetingModel.isLiveMeeting()) {
                viewData.getHostOutAction().setValue(4);
            } else {
                if (MeetingStateHolder.getInstance().getCurrentPage() > 1) {
                    viewData.getHostOutAction().setValue(1);
                } else {
                    viewData.getHostOutAction().setValue(7);
                }
            }
        } else {
            viewData.getHostOutAction().setValue(6);
        }

    }

    /**
     * Flips the control visibility, then posts the new value into the kicked flag as well.
     */
    public void askUpdateControlShow() {
        Logger.debug(TAG, "askUpdateControlShow: ");
        updateControlShow();
        viewData.getKickedFlag().setValue(controlShow);
    }

    public void updateControlShow() {
        Logger.debug(TAG, "updateControlShow: ");
        setControlShow(!controlShow);
    }

    public boolean isControlShow() {
        return controlShow;
    }


    /**
     * A ringing call is marked as cancelled and gets the cancel message; otherwise the end message
     * is shown. CallHelper is released and the listeners removed before the delayed destroy, so no
     * call events reach this ViewModel during the 1.5 s wait.
     */
    public void cancelHandOff() {
        int messageId;
        if (CallHelper.getInstance().isRinging()) {
            CallHelper.getInstance().setHangUpReason("cancel");
            messageId = MeetingStrings.meeting_phone_toast_hand_off_cancel;
        } else {
            messageId = MeetingStrings.meeting_phone_toast_hand_off_end;
        }
        viewData.getMeetingId().setValue(ResourceUtils.getString2(messageId));
        CallHelper.getInstance().release();

        unregisterListeners();

        scheduleDestroy();

    }


    /**
     * The target state is the inverse of the model's current switch; CallHelper is updated only in
     * the success callback, so a failed request leaves the subtitle state as it was.
     */
    public void toggleSubtitle() {
        boolean toSwitch = !meetingModel.isSubtitleSwitch();
        MeetingRequestApi.switchSubtitle(getRoomId(), toSwitch,
                new ShareFileErrorCallback<String>() {
                    @Override
                    protected void onSuccess(String result) {
                        super.onSuccess(result);
                        CallHelper.getInstance().setSubtitleSwitch(toSwitch);
                    }
                });
    }

    /**
     * Unlike exit() this force-destroys CallHelper and raises the filtered flag at once.
     */
    public void close() {
        unregisterListeners();
        CallHelper.getInstance().forceDestroy();
        viewData.getFilteredFlag().setValue(true);
    }

    /**
     * Closes the camera and publishes the result synchronously, the same way refreshLocalDevice
     * does for the mike.
     */
    public void closeCamera() {
        deviceHelper.closeCamera();
        refreshCamera();
        syncUserStatus();
    }

    /**
     * Same as leave() but without setting the dismiss flag.
     */
    public void exit() {
        unregisterListeners();
        CallHelper.getInstance().destroy();
    }

    @Override
    public String getRoomId() {
        return meetingModel.getRoomId();
    }

    public String getTitle() {
        return meetingModel.getTitle();
    }

    public boolean isAudioMeeting() {
        return meetingModel.isAudioMeeting();
    }

    public boolean isHost() {
        return meetingModel.isHost();
    }

    public boolean isHostMode() {
        return meetingModel.isHostMode();
    }

    /**
     * Fills in a missing person detail from the cache before the user list adds the con-mike
     * state; the model passed in is changed in place.
     */
    public MeetingUserStatusModel completeUserStatus(MeetingUserStatusModel model) {
        if (model.getPersonDetail() == null) {
            model.setPersonDetail(personManager.getPersonDetailSync(model.getUserId()));
        }
        return userStatusHelper.fillConMikeStatus(model);
    }


    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only the request code is passed on; the result code and intent are not used.
        activityResultHelper.onActivityResult(requestCode);
    }


    @Override
    protected void onCleared() {

        // Listeners go first so no call events arrive while the helpers below are being released.
        unregisterListeners();

        if (disposable != null) {
            disposable.dispose();
        }

        // A join still running when the screen is cleared would otherwise leave a half-joined
        // call, so CallHelper is force-destroyed.
        if (joinHelper.isActive()) {
            CallHelper.getInstance().forceDestroy();
        }

        // For a live meeting whose call is still held, the engine is reset to orientation 1.
        if (meetingModel != null && meetingModel.isLiveMeeting() &&
                !CallHelper.getInstance().isReleased()) {
            Logger.debug(TAG, "onCleared: assistOrientation");
            rtcEngine.assistOrientation(1);
        }
        deviceHelper.cleanDeviceChangedListener(deviceCallback);
        callActionHelper.release();
        videoStatsHelper.release();
        userHelper.release();
        joinHelper.release();
        userStatusHelper.release();
        applyHelper.release();
        commentHelper.release();
        // Clears the shared state holder, so its page and share state do not carry over to the
        // next meeting.
        MeetingStateHolder.release();

        BusProvider.getBus().unregister(shareEventSubscriber);

        super.onCleared();
    }

    /**
     * Only live meetings tell the engine about rotation: landscape becomes 2 and any other
     * orientation 1, the same codes as orientationOf.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (meetingModel.isLiveMeeting()) {
            rtcEngine.assistOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
        }
    }

    /**
     * Entry point after construction, which the UI calls. It seeds viewData from the model, sets
     * up live comments or publishes the local status, refreshes the device controls, then splits:
     * an invitee is already in the room and only loads status, while everyone else joins through
     * joinHelper.
     */
    public void start() {
        started = true;
        playRingIfPhone();
        viewData.getDialogType().setValue(new SharePreviewItem());
        viewData.getLockedFlag().setValueIfChanged(isCreator);
        viewData.getToastMessage().setValue(meetingModel.getTitle());
        viewData.getFaceDetected().setValue(meetingModel.isSubtitleSwitch());
        // Live meetings wire comments and video-size events; in other meetings only the creator or
        // a user in their own host mode publishes a local status right away.
        if (meetingModel.isLiveMeeting()) {
            commentHelper.setOnListChangedListener(new CommentListener());
            if (MeetingCallFactory.INSTANCE.isLiveNoticeEnabled()) {
                commentHelper.addNotice(ResourceUtils.getString2(meetingModel.isHost() ?
                        MeetingStrings.meeting_live_msg_tip : MeetingStrings.meeting_live_msg_tip_join));
            }
            videoStatsHelper.setSizeListener(new VideoSizeObserver());

        } else if (isCreator || meetingModel.isMyHostMode()) {
            sendLocalStatus();
        }
        refreshDevices();
        // For invitees in a call other than a phone meeting, the retry value is 1 while rejoining
        // and 2 for an ongoing call; with no call the full room state is loaded and the value is
        // 0.
        if (isInvitee) {
            joined = true;

            if (meetingModel.isPhoneMeeting()) {
                callActionHelper.loadRoomStatus();
            } else if (CallHelper.getInstance().isCalling()) {
                if (CallHelper.getInstance().isRejoining()) {
                    viewData.getRetryCount().setValue(1);
                } else {
                    viewData.getRetryCount().setValue(2);
                }
            } else {
                viewData.getRetryCount().setValue(0);
                callActionHelper.loadRoomStatus();
                callActionHelper.refreshLocalUserList();
                callActionHelper.refreshAll();
            }

        } else {
            joined = false;
            // Shows a mobile-network warning before joining when Wi-Fi is not connected.
            if (!ResourceUtils.NetworkUtils.isWifiConnected()) {
                viewData.getMeetingId().setValue(ResourceUtils
                        .getString2(MeetingStrings.meeting_toast_use_mobile_network));
            }
            // Invited people are added to the social adapter before the join so they show up while
            // it is in progress.
            if (!meetingModel.getInviteeUserIds().isEmpty()) {
                socialAdapter.addInvitedPersons(meetingModel.getInviteeUserIds());
            }

            JoinParams params = new JoinParams();
            // The channel id and the provider room id both take the SDK's provider room id.
            params.token = meetingModel.getSdkToken().getValue();
            params.channelId = meetingModel.getSdk().getProviderRoomId();
            params.uid = meetingModel.getUserInfo().getUid();
            params.extra = null;
            params.providerRoomId = meetingModel.getSdk().getProviderRoomId();
            params.userId = Me.get().userId;

            // Width and height for the large stream come first, then the small stream.
            VideoConfig config = new VideoConfig(meetingModel.getLargeScreen().getWidth(),
                    meetingModel.getLargeScreen().getHeight(), meetingModel.getSmallScreen().getWidth(),
                    meetingModel.getSmallScreen().getHeight());
            if (meetingModel.isLiveMeeting()) {
                config.setOrientation(1);
            }
            if (meetingModel.isContainVideo()) {
                // Beauty filtering is turned on only when the meeting carries video.
                rtcEngine.setBeautyParams(true, new BeautyParams(1, 0.8f, 0.6f, 0.4f));
            }
            viewData.getCameraEnabled().setValue(true);

            // A push URL is passed only for live meetings; for other meetings it stays null.
            String pushUrl = null;
            if (meetingModel.isLiveMeeting()) {
                pushUrl = meetingModel.getPushUrl();
            }


            joinHelper.start(meetingModel.getRoomId(), isCreator, rtcEngine, params, config, pushUrl, new MeetingJoinHelper.JoinCallback() {
                @Override
                public boolean shouldWaitForRoom() {
                    Logger.debug(TAG, "handlerEstablish: " + meetingModel.isLiveMeeting());

                    if (meetingModel.isPhoneMeeting()) {
                        rtcEngine.getAudioEffectManager().playEffect(ringSoundId, "/assets/meeting_phone_ring.mp3");
                        rtcEngine.enableSpeakerphone(false);
                    }

                    if (meetingModel.isLiveMeeting()) {
                        rtcEngine.enableCamera(true);
                        rtcEngine.enableMike(true);
                        deviceHelper.setCameraOpen(true);
                        deviceHelper.markOpened();
                        deviceHelper.setLinkPending(true);

                        refreshMike();
                        refreshCamera();

                        userHelper.updateMainScreen(meetingModel.getUserInfo().getUserId(),
                                meetingModel.getUserInfo().getUid(), 1);
                        viewData.getCameraEnabled().setValue(false);

                        return true;
                    }
                    return false;

                }

                @Override
                public void onJoinSuccess(JoinCtoModel ctoModel) {
                    viewData.getCameraEnabled().setValue(false);

                    if (meetingModel.isPhoneMeeting() && !meetingModel.isCreator()) {
                        CallHelper.getInstance().setTimerOffset(ctoModel.getMeetingState().getDuration());
                        viewData.getFilteredText().setValue(CallHelper.getInstance().getRecordTime());
                    }
                    joined = true;
                    CallHelper.getInstance().handleMeetingState(ctoModel.getMeetingState(), false);
                    loadDataAfterRoom();
                    // A live creator is unlocked, and host action 5 is posted when the meeting
                    // names a group that the join result says is not related.
                    if (isCreator && meetingModel.isLiveMeeting()) {
                        viewData.getLockedFlag().setValueIfChanged(false);
                        if (meetingModel.getRelateGroupId() != null && !ctoModel.isRelated()) {
                            // 群未关联
                            viewData.getHostOutAction().setValue(5);
                        }
                    }
                    // If no partner was bound yet, the caller is taken unless it is this user, in
                    // which case the callee is tried; empty ids are skipped.
                    if (meetingModel.isPhoneMeeting() && linkedUserId == null) {
                        String userId = ctoModel.getMeetingState().getCallBean().getCallerId();
                        if (!TextUtils.isEmpty(userId) && !Me.get().isCurrentMe(userId)) {
                            bindLinkedUser(userId);
                        } else {
                            userId = ctoModel.getMeetingState().getCallBean().getCalleeId();
                            if (!TextUtils.isEmpty(userId) && !Me.get().isCurrentMe(userId)) {
                                bindLinkedUser(userId);
                            }
                        }

                    }
                }

                @Override
                public void onJoinFailed(String errorMessage) {
                    viewData.getCameraEnabled().setValue(false);
                    viewData.getFilteredName().setValue(errorMessage);
                }
            });
        }


    }

    //创建者或者主持人设定房间模式为主持人模式
    public void setHostMode(boolean isHostMode) {
        if (isHostMode == meetingModel.isHostMode()) {
            return;
        }
        callActionHelper.setRoomLocked(isHostMode);
    }

    /**
     * 如果需要修改，改变controlshow即可
     */
    public void setControlShow(boolean controlShow) {
        Logger.debug(TAG, "updateControlShow: " + controlShow);
        this.controlShow = controlShow;
        viewData.getMuteState().setValueIfChanged(this.controlShow);
    }


    /**
     * Posts the result together with the pending flag, then clears the flag so only this result
     * carries it.
     */
    public void notifyResult(int result) {
        viewData.getIndexState().setValue(Pair.create(result, flagPending));
        flagPending = false;
    }


    private class VideoStatsListener implements VideoStatsPoller.VideoStatsCallback {

        @Override
        public void onVideoStatsBatch(Map<String, VideoStats> statsMap) {
            Logger.debug(TAG, "onVideoStatsChanged: ");

            viewData.getUserInfoMap().setValue(statsMap);
        }
    }


    private class VideoSizeObserver implements VideoStatsPoller.VideoSizeListener {

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // Pairs the stream's uid with its orientation code from orientationOf.
            viewData.getPendingInvite().setValue(Pair.create(videoSize.getUid(), orientationOf(videoSize)));
        }
    }

    private class CommentListener implements ListChangedListener<CommentCtoModel> {

        @Override
        public void onChanged(List<CommentCtoModel> dataList) {
            viewData.getComments().setValue(dataList);
        }

    }

    private class DeviceListener implements LocalDeviceHelper.DeviceChangedListener {

        @Override
        public void showToast(String message) {
            viewData.getMeetingId().setValue(message);
        }

        @Override
        public void onStatusChanged(LocalDeviceHelper.DeviceStatus deviceStatus) {
            Logger.debug(TAG, "onMikeChanged: " + deviceStatus);
            if (deviceStatus != LocalDeviceHelper.DeviceStatus.OPENING_HIDE) {
                refreshMike();
                syncUserStatus();
            }
        }
    }

    /**
     * Each open or apply request creates a new instance; every result refreshes the UI from the
     * device helper instead of relying on the flags passed in.
     */
    private class DeviceCallback implements LocalDeviceHelper.OpenDeviceListener {

        @Override
        public void onOpenResult(boolean isCameraOpened, boolean isMicroOpened) {
            refreshCamera();
            syncUserStatus();
        }

        @Override
        public void onCameraResult(boolean result) {
            refreshCamera();
            syncUserStatus();
        }


        @Override
        public void onApplyChange(boolean isConnected) {
            refreshMike();
            refreshCamera();
            // Losing the connection resets the last share id kept in the shared state.
            if (!isConnected) {
                MeetingStateHolder.getInstance().shareState.resetLastShareId();
            }
        }

        @Override
        public void onErrorCode(int code) {
            viewData.getStatusFilter().setValue(
                    new DialogParams(ResourceUtils.getString2(MeetingStrings.meeting_dialog_tip_linker_over_title),
                            ResourceUtils.getFormattedStrings(MeetingStrings.meeting_dialog_tip_linker_over_msg,
                                    meetingModel.isAudioMeeting() ? MeetingStrings.meeting_dialog_tip_linker_over_msg_count_audio
                                            : MeetingStrings.meeting_dialog_tip_linker_over_msg_count_video)));
        }
    }

    private class MikeStateListener implements MeetingUserListManager.AudioDataListener {
        @Override
        public void onAudioData(MeetingUserListManager.MeetingAudioData audioData) {
            viewData.getNetworkState().setValue(audioData);
        }
    }

    private class UserListListener implements MeetingUserListManager.ConMikeListener {


        @Override
        public void onChanged(List<MeetingUserStatusModel> dataList) {
            viewData.getOnlineUsers().setValue(dataList);
        }
    }

    private class VideoUserListener implements MeetingUserListManager.OnlineListener {
        @Override
        public void onChanged(List<MeetingUserStatusModel> offlines) {
            viewData.getOfflineUsers().setValue(offlines);
        }
    }

    private class ApplyListener implements ApplyDataHelper.ApplyDataListener {


        @Override
        public void onPendingChanged(boolean pending) {
            viewData.getInviteSent().setValueIfChanged(pending);
        }

        @Override
        public void onChanged(List<MeetingUserStatusModel> speakers) {
            viewData.getSpeakingUsers().setValue(speakers);
        }
    }

    /**
     * Otto picks the handler by the event's parameter type, so each overload receives only its own
     * event class while registered.
     */
    private class ShareEventSubscriber {
        @com.squareup.otto.Subscribe
        public void onEvent(ShareControl.AskLocalMainDataEvent event) {
            // Answers a request for the local user list by posting all entries back together with
            // the request event.
            ShareControl.INSTANCE.postResponseLocalMainData(userStatusHelper.getAll(), event);
        }

        @com.squareup.otto.Subscribe
        public void onEvent(ShareControl.ActiveLiveMainChangedEvent event) {
            userHelper.updateMainScreen(event.getUserId(), event.getUid(), event.getCameraStatus());
        }

        @com.squareup.otto.Subscribe
        public void onEvent(ShareControl.ActiveCloseConMikeEvent event) {
            getUserStatusHelper().stopLocalFileShare();

            refreshCamera();
            refreshMike();
            syncUserStatus();
        }

        @com.squareup.otto.Subscribe
        public void onEvent(ShareControl.AttendeeViewEvent event) {
            applyHelper.ignore();
        }

        @com.squareup.otto.Subscribe
        public void onEvent(ShareControl.ActiveApplyEvent event) {
            // When the host does not agree, the hand-up entry is accepted out of the list; the
            // apply is finished in either case.
            if (!event.getAgree()) {
                userStatusHelper.acceptHandUp(event.getMeetingUserStatusModel());
            }
            applyHelper.finishApply(event.getMeetingUserStatusModel());
        }

        @com.squareup.otto.Subscribe
        public void onEvent(ShareControl.LocalInviteEvent event) {
            userStatusHelper.inviteUsers(event.getMeetingUserStatusModels(), event.getLocalTime());
        }

        @com.squareup.otto.Subscribe
        public void onEvent(ShareControl.AttendeeRemovedEvent event) {
            userStatusHelper.removeUser(event.getMeetingUserStatusModel());
        }
    }


    /**
     * Extends an empty listener so only the callbacks overridden here do anything.
     */
    public class SdkEventCallback extends MeetingListener.EmptyMeetingListener {
        @Override
        public void onConMikeChanged(List<MeetingUserStatusModel> list) {
            // Any change to the con-mike list reloads user data, passing whether this user is in
            // their own host mode.
            callActionHelper.reloadUserData(meetingModel.isMyHostMode());
        }

        @Override
        public void onMessageCallback(RecognizeMessage.RecognizeData data) {
            super.onMessageCallback(data);
            // Recognition results are handled only during video calls.
            if (CallHelper.getInstance().isVideoCall()) {
                recognizeHelper.handleRecognize(data);
            }
        }


        @Override
        public void onPoorNetwork() {
            super.onPoorNetwork();
            viewData.getMeetingId().setValue(ResourceUtils.getString2(MeetingStrings.meeting_toast_network_poor));
        }

        @Override
        public void onReJoinFail(NetworkException exception) {
            super.onReJoinFail(exception);
            viewData.getFilteredName().setValue(exception.getErrorMessage());
        }


        @Override
        public void onCallRingFinish(boolean answered) {
            super.onCallRingFinish(answered);
            if (answered) {
                viewData.getCallAnswered().setValue(true);
            } else {
                viewData.getMeetingId().setValue(ResourceUtils.getString2(MeetingStrings.meeting_phone_invitee_no_join));
            }
        }

        @Override
        public void onApplyChanged(boolean apply, boolean success, boolean result) {
            super.onApplyChanged(apply, success, result);
            if (apply) {
                if (success) {
                    viewData.getHostOutAction().setValue(3);
                } else if (result) {
                    viewData.getMeetingId().setValue(ResourceUtils.getString2(MeetingStrings.meeting_toast_host_is_agree_apply));
                } else {
                    viewData.getHostOutAction().setValue(2);
                }
            } else {
                if (success) {
                    viewData.getMeetingId().setValue(ResourceUtils
                            .getString2(MeetingStrings.meeting_toast_host_kick_con_mike));
                    viewData.getChatEnabled().setValue(true);
                } else {
                    viewData.getMeetingId().setValue(ResourceUtils.
                            getString2(MeetingStrings.meeting_toast_host_is_disagree_apply));
                }
            }
            refreshMike();
            refreshCamera();
        }

        @Override
        public void hostChanged(String fromUserId, String toUserId, boolean isSelf, int reason) {
            // Uses the cached person only; if the new host is not cached the name is left
            // unchanged.
            PersonDetail personDetail = personManager.getPersonDetail(toUserId);
            if (personDetail != null) {
                viewData.getCurrentUserId().setValue(personDetail.name);
            }
            viewData.getLockedFlag().setValue(CallHelper.getInstance().isHost());
            // Only when this user is now host: a dialog naming the former host for reason 1 or 2,
            // an error dialog for reason 3, none for other reasons or if the former host is not
            // cached.
            if (CallHelper.getInstance().isHost()) {
                callActionHelper.updateLiveState();
                if (isSelf) {
                    PersonDetail fromUser = personManager.getPersonDetail(fromUserId);
                    if (fromUser != null) {
                        if (reason == 1 || reason == 2) {
                            viewData.getStatusFilter().setValue(new DialogParams(ResourceUtils.getFormattedString(
                                    MeetingStrings.meeting_dialog_tip_be_host, fromUser.name)));
                        } else if (reason == 3) {
                            viewData.getStatusFilter().setValue(new DialogParams(ResourceUtils
                                    .getString2(MeetingStrings.meeting_dialog_tip_be_host_because_error)));
                        }
                    }
                }
                viewData.getChatEnabled().setValue(true);
            }
            refreshMike();
            userStatusHelper.updateHost();
        }

        @Override
        public void muteMike(boolean local, String desc, boolean silence) {

            // The mike-closed message is shown for every mute, the all-mute dialog is added when
            // silence is set, and the new status is published.
            viewData.getMeetingId().setValue(ResourceUtils
                    .getString2(MeetingStrings.meeting_toast_mike_be_closed));
            if (silence) {
                viewData.getStatusFilter().setValue(new DialogParams(ResourceUtils
                        .getString2(MeetingStrings.meeting_dialog_tip_be_all_mute_title),
                        ResourceUtils.getString2(MeetingStrings.meeting_dialog_tip_be_all_mute_msg)));
            }
            syncUserStatus();
        }

        @Override
        public void muteCamera(boolean local, String desc) {
            refreshCamera();
            viewData.getMeetingId().setValue(ResourceUtils.getString2(MeetingStrings.meeting_toast_camera_be_closed));
            syncUserStatus();
        }


        @Override
        public void kickByHost(String message) {
            viewData.getStatusFilter().setValue(
                    new DialogParams(ResourceUtils.getString2(MeetingStrings.meeting_dialog_tip_be_kicked))
                            .setCancelable(true)
                            .setOutsideCancelable(true));

        }


        @Override
        public void audioRouteChanged(boolean isHeadsetEnabled) {
            // A headset uses route code 0, the same as a locked mike; otherwise the speaker or
            // earpiece code is restored.
            if (isHeadsetEnabled) {
                viewData.getVideoCount().setValue(0);
            } else {
                viewData.getVideoCount().setValue(deviceHelper.isSpeakerphoneEnabled() ? 1 : 2);
            }
        }

        @Override
        public void onModeChanged(int mode) {
            // After a mode change the hand-raised flag, controls and room status are refreshed;
            // only non-hosts get the mode message, and free mode enables chat.
            super.onModeChanged(mode);
            getMeetingPanel().getHandRaised().setValue(meetingModel.isHostMode());
            refreshMike();
            refreshCamera();
            callActionHelper.loadRoomStatus();
            if (!isHost()) {
                viewData.getMeetingId().setValue(ResourceUtils.getString2(meetingModel.isHostMode() ?
                        MeetingStrings.meeting_toast_mode_host : MeetingStrings.meeting_toast_mode_auto));
            }
            if (!meetingModel.isHostMode()) {
                viewData.getChatEnabled().setValue(true);
            }
        }


        @Override
        public void recordTime(String recordTime) {
            // In phone meetings the timer is not shown while ringing, and a non-creator does not
            // see it until joined; other meetings always show it.
            if (meetingModel.isPhoneMeeting()) {
                if (CallHelper.getInstance().isRinging()) {
                    return;
                }
                if (!meetingModel.isCreator()) {
                    if (!joined) {
                        return;
                    }
                }
            }

            viewData.getFilteredText().setValue(recordTime);
        }

        @Override
        public void onDeviceUpdated() {
            super.onDeviceUpdated();
            refreshCamera();
            syncUserStatus();
        }

        @Override
        public void onDestroy(boolean peerEnd) {
            super.onDestroy(peerEnd);

            // Listeners are removed first. In a phone meeting an end by the peer closes at once;
            // otherwise the end-by-other message is shown and a delayed destroy scheduled. Other
            // meetings show a dismissible dialog.
            unregisterListeners();

            if (meetingModel.isPhoneMeeting()) {
                if (peerEnd) {
                    viewData.getFilteredFlag().setValue(true);
                    CallHelper.getInstance().destroy();
                } else {
                    viewData.getMeetingId().setValue(ResourceUtils
                            .getString2(MeetingStrings.meeting_phone_toast_hand_off_end_by_other));
                    scheduleDestroy();
                }

            } else {
                viewData.getStatusFilter().setValue(new DialogParams(ResourceUtils
                        .getString2(
                                MeetingStrings.meeting_dialog_tip_destroy
                        )).setOutsideCancelable(true)
                        .setCancelable(true));
            }
        }

        @Override
        public void onHostChangedByMySelf(String oldHostId, String newHostName) {
            super.onHostChangedByMySelf(oldHostId, newHostName);

            // In host mode this user's file share is stopped when the host role moves to someone
            // else.
            if (meetingModel.isHostMode()) {
                userHelper.stopLocalFileShare();
            }

            viewData.getLockedFlag().setValue(false);

            viewData.getMeetingId().setValue(ResourceUtils
                    .getFormattedString(MeetingStrings.meeting_toast_user_be_host, newHostName));
            viewData.getCurrentUserId().setValue(newHostName);

            // Pending applies are ignored and hand-ups move back to guests, since this user no
            // longer handles them as host.
            applyHelper.ignore();

            userStatusHelper.moveHandUpsToGuests();
            callActionHelper.updateLiveState();

        }


        @Override
        public void onTitleChanged(String title) {
            super.onTitleChanged(title);
            viewData.getToastMessage().setValueIfChanged(title);
        }

        @Override
        public void onSubtitleSwitchChanged(boolean toSwitch) {
            super.onSubtitleSwitchChanged(toSwitch);

            // Turning subtitles off also drops the recognition results collected so far.
            if (!toSwitch) {
                recognizeHelper.clear();
            }
            viewData.getFaceDetected().setValue(toSwitch);
        }

        @Override
        public void onFinishByTransfer() {
            super.onFinishByTransfer();
            viewData.getFilteredFlag().setValue(true);
        }

        @Override
        public void onLocalCallingChanged(boolean isCalling) {
            super.onLocalCallingChanged(isCalling);
            // A call in progress posts 1 and no call posts 2, unlike start(), which uses 0 for no
            // call.
            viewData.getRetryCount().setValue(isCalling ? 1 : 2);
        }
    }


    /**
     * Handles room control events for the room id it was built with; most handlers return early
     * while CallHelper reports a call in progress.
     */
    private class ControlEventCallback extends MeetingEventAdapter {

        private ControlEventCallback(String roomId) {
            super(roomId);
        }

        @Override
        public void onUserApply(String roomId, String userId, String provider) {
            super.onUserApply(roomId, userId, provider);
            if (CallHelper.getInstance().isCalling()) {
                return;
            }
            // The user is built from the cached person detail, which may be missing, and is added
            // both to the apply list and to the hand-up list.
            MeetingUserStatusModel user =
                    MeetingUserStatusModel.generate(userId, personManager.getPersonDetail(userId));
            applyHelper.addApply(user);
            userStatusHelper.addHandUp(user);
        }

        @Override
        public void onUserCancelApply(String roomId, String userId, String provider) {
            super.onUserCancelApply(roomId, userId, provider);
            if (CallHelper.getInstance().isCalling()) {
                return;
            }
            MeetingUserStatusModel user =
                    MeetingUserStatusModel.generate(userId, personManager.getPersonDetail(userId));
            // The reverse of onUserApply: the apply is finished and the hand-up entry removed.
            applyHelper.finishApply(user);
            userStatusHelper.acceptHandUp(user);
        }

        @Override
        public void onReject(String roomId, String userId) {
            super.onReject(roomId, userId);

            // After a rejection the listeners are removed and the refused message is shown before
            // the delayed destroy.
            unregisterListeners();

            viewData.getMeetingId().setValue(ResourceUtils
                    .getString2(MeetingStrings.meeting_phone_toast_hand_off_refused));
            scheduleDestroy();
        }


        @Override
        public void onUserJoined(String roomId, String userId, String provider) {
            super.onUserJoined(roomId, userId, provider);
            if (CallHelper.getInstance().isCalling()) {
                return;
            }
            MeetingUserStatusModel user =
                    MeetingUserStatusModel.generate(userId, personManager.getPersonDetail(userId));
            // In live meetings a join only adds a comment notice; in other meetings the user is
            // added as a guest.
            if (meetingModel.isLiveMeeting()) {
                commentHelper.onUserJoined(user);
            } else {
                userStatusHelper.addGuest(user);
            }

        }

        @Override
        public void onUserLeaved(String roomId, String userId, String provider) {
            super.onUserLeaved(roomId, userId, provider);
            if (CallHelper.getInstance().isCalling()) {
                return;
            }
            // Nothing happens when the host or this user leaves.
            if (CallHelper.getInstance().isHostOrSelf(userId)) {
                return;
            }
            MeetingUserStatusModel user =
                    MeetingUserStatusModel.generate(userId, personManager.getPersonDetail(userId));
            applyHelper.finishApply(user);
            userStatusHelper.removeUser(user);
            if (meetingModel.isLiveMeeting()) {
                commentHelper.onUserLeft(user);
            } else {
                viewData.getMeetingId()
                        .setValue(ResourceUtils.getFormattedString(MeetingStrings.meeting_toast_someone_leave,
                                user.getPersonName()));
                // In a video meeting, when the leaving user's provider id is the full-screen uid,
                // that user is posted as the self status.
                if (getMeetingModel().isVideoMeeting() && TextUtils.equals(provider,
                        CallHelper.getInstance().getFullScreenUid())) {
                    getMeetingPanel().getSelfStatus().setValue(user);
                }
            }

        }

        @Override
        public void onUserConMikeChanged(String roomId, String userId, String provider, int orientation, int audioStatus,
                                         int audioSwitch,
                                         int videoSwitch) {
            super.onUserConMikeChanged(roomId, userId, provider, orientation, audioStatus, audioSwitch, videoSwitch);
            if (CallHelper.getInstance().isCalling()) {
                return;
            }
            Logger.debug(TAG, "onUserConMikeChanged: " + userId + "|" + audioStatus + "|" + audioSwitch + "|" + orientation);
            MeetingUserStatusModel userStatusModel = MeetingUserStatusModel.generate(userId,
                    personManager.getPersonDetail(userId), provider, audioStatus, audioSwitch,
                    orientation, videoSwitch);
            userStatusHelper.updateStatus(userStatusModel);
            userHelper.onUserStatusChanged(userStatusModel);
            if (!meetingModel.isPhoneMeeting() && Me.get().isCurrentMe(userId)) {
                if (!userStatusModel.isConMike() && deviceHelper.isConnected()) {
                    Logger.debug(TAG, "onUserConMikeChanged: service is closed and local is connected");
                    if (deviceHelper.isPendingConnect()) {
                        deviceHelper.setPendingConnect(false);
                        userHelper.stopLocalFileShare();
                        refreshConnected();
                    }
                    if (deviceHelper.isCameraOpen() && !userStatusModel.isHadVideo()) {
                        deviceHelper.justCloseCamera();
                        refreshCamera();
                    }
                    if (deviceHelper.isConnected() != userStatusModel.isConMike()) {
                        deviceHelper.setLinkPending(false);
                        refreshConnected();
                    }
                    if (deviceHelper.isDeviceOpen() && !userStatusModel.isHadAudio()) {
                        deviceHelper.justCloseMike();
                    }
                    refreshMike();
                }
            }
        }

        @Override
        public void onOnlineChanged(String roomId, int oldPage) {
            super.onOnlineChanged(roomId, oldPage);
            MeetingStateHolder.getInstance().setCurrentPage(oldPage);
        }

        @Override
        public void onKick(String roomId, String userId, String provider) {
            super.onKick(roomId, userId, provider);
            // Reloads the target users for the kicked user's provider id.
            callActionHelper.loadTargetUsers(provider);
        }

        @Override
        public void onMessageReceived(String roomId, CommentCtoModel data) {
            super.onMessageReceived(roomId, data);
            // Null messages and this user's own messages are skipped, and others are stored with
            // the sender's cached details.
            if (data != null && !Me.get().isCurrentMe(data.getUserId())) {
                commentHelper.addCommentWithStatus(data, personManager.getPersonDetail(data.getUserId()));
            }
        }


        @Override
        public void onAudioVolumeChanged(AudioVolumeInfo[] volumes) {
            super.onAudioVolumeChanged(volumes);
            VolumeMap map = new VolumeMap();
            for (AudioVolumeInfo v : volumes) {
                if (CallHelper.getInstance().isSelf(v.getUid())) {
                    viewData.getSpeakerCount().setValue(v.getVolume());
                }
                map.put(v.getUid(), v.getVolume());
            }
            viewData.getVolumeLevels().setValue(map);
        }

        @Override
        public void onMainScreenChanged(String roomId, String userId, String provider, int liveStatus) {
            super.onMainScreenChanged(roomId, userId, provider, liveStatus);
            // Only live meetings react; when this user becomes the main screen the controls are
            // shown, and a non-host also gets the main-screen message.
            if (!meetingModel.isLiveMeeting()) {
                return;
            }
            if (Me.get().isCurrentMe(userId)) {
                setControlShow(true);
                if (!getMeetingModel().isHost()) {
                    getMeetingPanel().getMeetingId()
                            .setValue(ResourceUtils.getString2(MeetingStrings.meeting_toast_be_main));
                }
            }
        }


        @Override
        public void onEngineError(int errorCode, String errorMessage, boolean recoverable) {
            super.onEngineError(errorCode, errorMessage, recoverable);
            Logger.debug(TAG, "onEngineError: " + errorCode + "|" + errorMessage + "|" + recoverable);

            // Only recoverable errors are shown; any other error is only logged.
            if (recoverable) {
                viewData.getFilteredName().setValue(errorMessage);
            }
        }

        @Override
        public void onEngineWarning(int warnCode, String warnMessage) {
            super.onEngineWarning(warnCode, warnMessage);
            Logger.debug(TAG, "onEngineWarning: " + warnCode + "|" + warnMessage);
        }

    }

    private class RecognizeCallback implements kotlin.jvm.functions.Function1<List<RecognizeModel>, kotlin.Unit> {

        /**
         * Posts the recognized models; the Kotlin caller ignores the result.
         */
        @Override
        public kotlin.Unit invoke(List<RecognizeModel> models) {
            Logger.debug(TAG, "invoke: " + models.size());
            // Posts the recognized models to the live value read by the face overlay.
            viewData.getRecognizedFaces().setValue(models);
            return kotlin.Unit.INSTANCE;
        }

    }

    /**
     * create() fills the three meeting fields before the provider calls create(Class); the class
     * argument is not examined, so it always returns a MeetingViewModel built from those fields.
     */
    private static class MeetingViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

        private Application application;
        private boolean isCreator;
        private boolean isInvitee;

        private MeetingCtoModel meetingModel;

        public MeetingViewModelFactory(Application application) {
            super(application);
            this.application = application;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new MeetingViewModel(application, isCreator, isInvitee, meetingModel);
        }

    }

}
