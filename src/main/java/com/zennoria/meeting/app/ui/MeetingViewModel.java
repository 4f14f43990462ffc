/*
 * Android view model behind the meeting screen. It prepares the meeting model, starts media
 * through MediaManager on a first join or just shows the prepared view on a rejoin, and turns
 * engine, room and device callbacks into values on the MeetingViewStates LiveData that the UI
 * observes. The constructor registers listeners with EngineManager, MeetingController, UserManager
 * and DebugHelper. The engine and room listeners are removed again from leaveMeeting, exit and
 * onCleared. Every change to the local camera, mic or link state ends in pushUserStatus, which
 * publishes the local user's status entry.
 */
package com.zennoria.meeting.app.ui;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.melvenix.android.util.StringResUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.util.alert.SystemAlertHelper;
import com.galvonex.floatball.permission.FloatBallPermissionListener;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.helper.MemberManager;
import com.galvonex.meeting.common.helper.PersonSyncHelper;
import com.galvonex.meeting.common.model.MeetingMember;
import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.control.EngineListenerBase;
import com.zennoria.meeting.app.control.EngineManager;
import com.zennoria.meeting.app.helper.DebugHelper;
import com.zennoria.meeting.app.helper.LinkHelper;
import com.zennoria.meeting.app.helper.MediaManager;
import com.zennoria.meeting.app.helper.MeetingControl;
import com.zennoria.meeting.app.helper.MeetingController;
import com.zennoria.meeting.app.helper.MeetingEventListener;
import com.zennoria.meeting.app.helper.MeetingUiHelper;
import com.zennoria.meeting.app.helper.UserManager;
import com.zennoria.meeting.app.overlay.LoadingHelper;
import com.zennoria.meeting.app.request.MeetingCtoModel;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.sdk.basis.AudioVolume;
import com.zennoria.meeting.sdk.basis.MeetingConfig;
import com.zennoria.meeting.sdk.basis.MeetingEngine;
import com.zennoria.meeting.sdk.basis.ScreenSize;
import com.zennoria.meeting.sdk.basis.VideoStats;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingViewModel extends AndroidViewModel {

    private final static String TAG = "MeetingViewModel";

    /**
     * Holds every LiveData the UI observes; the same instance goes to MeetingUiHelper and
     * LinkHelper through their constructors.
     */
    private MeetingViewStates viewStates;

    private LinkHelper linkHelper;

    private MeetingUiHelper meetingUiHelper;

    /**
     * Gets personSyncHelper and a room-keyed list listener in the constructor; joined users are
     * added here by the engine listener.
     */
    private UserManager userManager = new UserManager();

    /**
     * Person lookup shared with the UI helper, the user manager and LinkHelper; cleared in
     * onCleared.
     */
    private PersonSyncHelper personSyncHelper = new PersonSyncHelper();

    private RoomEventListener roomListener = new RoomEventListener();

    private MeetingCtoModel meetingModel;

    private MeetingControl meetingControl;

    private DebugHelper debugHelper;

    /**
     * Only the role passed in at creation, used in onSessionStarted. leaveMeeting and hostChanged
     * ask MeetingController instead, because host changes arrive through hostChanged.
     */
    private boolean isHost;

    /**
     * Decides in start() whether media is started or only the prepared view is shown.
     */
    private boolean isRejoin;

    private MeetingEngine meetingEngine;

    private EngineEventListener engineListener;

    private SystemAlertHelper systemAlertHelper = new SystemAlertHelper();

    private MediaManager mediaManager = new MediaManager();

    public MeetingViewModel(@NonNull Application application, boolean isHost, boolean isRejoin, MeetingCtoModel ctoModel) {
        super(application);
        this.isHost = isHost;
        this.isRejoin = isRejoin;

        // Must run first: the room id of the prepared model is used by the engine listener, the
        // user manager, DebugHelper and LinkHelper below.
        meetingModel = MeetingController.getInstance().prepare(ctoModel);

        viewStates = new MeetingViewStates();
        meetingEngine = EngineManager.getInstance().getEngine();
        engineListener = new EngineEventListener(meetingModel.getRoomId());
        // Registered here and removed only in unregisterListeners.
        EngineManager.getInstance().addListener(engineListener);

        MeetingController.getInstance().addRoomListener(roomListener);
        meetingControl = MeetingController.getInstance().getMeetingControl();

        meetingUiHelper = new MeetingUiHelper(viewStates, personSyncHelper, userManager);
        userManager.setPersonSyncHelper(personSyncHelper);
        userManager.addListener(meetingModel.getRoomId(), new UserListListener());

        debugHelper = new DebugHelper(meetingModel.getRoomId());
        debugHelper.setListener(new VideoStatsListener());

        linkHelper = new LinkHelper(meetingModel.getRoomId(), viewStates, personSyncHelper);
    }

    /**
     * Uses the default factory, which cannot call this constructor, so it only works after
     * create() has put an instance into the activity's store.
     */
    public static MeetingViewModel of(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(MeetingViewModel.class);
    }

    /**
     * The flags and model reach the constructor only when the activity has no instance yet;
     * otherwise the existing view model is returned and these arguments are ignored.
     */
    public static MeetingViewModel create(FragmentActivity activity, boolean isHost, boolean isRejoin, MeetingCtoModel ctoModel) {
        ViewModelFactory viewModelFactory = new ViewModelFactory(activity.getApplication());
        viewModelFactory.isHost = isHost;
        viewModelFactory.isRejoin = isRejoin;
        viewModelFactory.meetingModel = ctoModel;
        return ViewModelProviders.of(activity, viewModelFactory).get(MeetingViewModel.class);
    }

    /**
     * Fields are set by create() after construction and before get(); create(Class) ignores the
     * requested class and always builds a MeetingViewModel.
     */
    private static class ViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

        private boolean isHost;
        private boolean isRejoin;
        private MeetingCtoModel meetingModel;
        private Application application;

        public ViewModelFactory(@NonNull Application application) {
            super(application);
            this.application = application;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new MeetingViewModel(application, isHost, isRejoin, meetingModel);
        }
    }

    /**
     * loadMeetingState runs first so camera, mic, audio route and host name are seeded before
     * either path shows anything.
     */
    public void start() {
        loadMeetingState();
        // A rejoin reuses the running session: the view is prepared and shown without starting
        // media again.
        if (isRejoin) {
            meetingUiHelper.prepareView();
            meetingUiHelper.showView();

        } else {
            MeetingConfig config = new MeetingConfig();
            config.setToken(meetingModel.getSdkToken().getValue());
            config.setProviderRoomId(meetingModel.getSdk().getProviderRoomId());
            config.setUid(meetingModel.getUserInfo().getUid());
            // Argument order is large width, large height, small width, small height.
            ScreenSize screenSize = new ScreenSize(meetingModel.getLargeScreen().getWidth(),
                    meetingModel.getLargeScreen().getHeight(),
                    meetingModel.getSmallScreen().getWidth(),
                    meetingModel.getSmallScreen().getHeight());
            // Success continues in onSessionStarted; a failure message goes straight to
            // errorMessage.
            mediaManager.start(
                    meetingModel.getRoomId(),
                    isHost,
                    meetingEngine,
                    config,
                    screenSize,
                    new MediaManager.Callback() {
                        @Override
                        public void onStarted(boolean setVideoProfile) {
                            onSessionStarted(setVideoProfile);
                        }

                        @Override
                        public void onFail(String message) {
                            viewStates.errorMessage().setValue(message);
                        }
                    }
            );
        }
    }

    /**
     * Whatever the permission outcome, the loading overlay is shown and the page is asked to
     * finish.
     */
    public void requestOverlayPermission(FragmentActivity activity) {
        systemAlertHelper.requestPermission(activity, new FloatBallPermissionListener() {
            @Override
            public void onPermissionResult(boolean show, boolean isFromUser) {
                super.onPermissionResult(show, isFromUser);
                LoadingHelper.getInstance().show();
                viewStates.finishPage().setValue(true);
            }
        });
    }

    /**
     * Engine callbacks for the one room id handed to the base class; each forwards to the base
     * first, then maps the event to view state.
     */
    private class EngineEventListener extends EngineListenerBase {

        private EngineEventListener(String roomId) {
            super(roomId);
        }

        @Override
        public void onEngineError(int err, String msg) {
            super.onEngineError(err, msg);
            Logger.d(TAG, "onEngineError: " + err + "|" + msg);
            // Error code 10001 is only logged; every other error message is shown.
            if (err == 10001) {
                return;
            }
            viewStates.errorMessage().setValue(msg);
        }

        @Override
        public void onEngineWarning(int warn, String msg) {
            super.onEngineWarning(warn, msg);
            Logger.d(TAG, "onEngineWarning: " + warn + "|" + msg);
            // Warnings 10001, 10002 and 106 are only logged; any other warning message is
            // published.
            if (warn != 10001
                    && warn != 10002
                    && warn != 106) {
                viewStates.warningMessage().setValue(msg);
            }
        }

        @Override
        public void onUserStatusChanged(String channel, String uid, String userAccount, int linkId, int audioState, int videoState) {
            super.onUserStatusChanged(channel, uid, userAccount, linkId, audioState, videoState);
            // Only link ids accepted as con-mike statuses are published: a con-mike id becomes an
            // ADD, any other valid id a REMOVE, each for that single user.
            if (MeetingUserStatusModel.isValidConMikeStatus(linkId)) {
                MeetingUserStatusModel meetingUser = MeetingUserStatusModel.generateLinkedUser(uid, personSyncHelper.getPerson(uid), userAccount, audioState, videoState, linkId);
                viewStates.userStatusUpdate().setValue(new UpdateUser(
                    MeetingUserStatusModel.isConMike(linkId) ? UpdateUser.Type.ADD : UpdateUser.Type.REMOVE,
                    Collections.singletonList(meetingUser)
                ));
            }

        }

        @Override
        public void onAudioVolumeChanged(AudioVolume[] audioVolumes) {
            super.onAudioVolumeChanged(audioVolumes);
            // A fresh map per callback, so users missing from this batch drop out of the published
            // map. An empty array publishes an empty map, and a repeated user id keeps its last
            // volume.
            Map<String, Integer> volumeMap = new HashMap<>();
            for (AudioVolume audioVolume : audioVolumes) {
                // The local user's volume is also published on its own for the self indicator.
                if (MeetingController.getInstance().isLocalUser(audioVolume.getUserId())) {
                    viewStates.selfVolume().setValue(audioVolume.getVolume());
                }
                Logger.d(TAG, "onAudioVolumeChanged: " + audioVolume.getUserId() + "|" + audioVolume.getVolume());
                volumeMap.put(audioVolume.getUserId(), audioVolume.getVolume());
            }
            viewStates.volumeMap().setValue(volumeMap);
        }

        @Override
        public void onUserRoleChanged(String userId, int role) {
            super.onUserRoleChanged(userId, role);
            // The role is passed on without looking at userId.
            meetingUiHelper.updateRole(role);
        }

        @Override
        public void onUserJoined(String channel, String uid, String userAccount) {
            super.onUserJoined(channel, uid, userAccount);
            // The user is stored in the user manager and also published as a single-user ADD.
            MeetingUserStatusModel model = MeetingUserStatusModel.generateUser(uid, personSyncHelper.getPerson(uid));
            userManager.addUser(model);
            viewStates.userListUpdate().setValue(new UpdateUser(UpdateUser.Type.ADD, Collections.singletonList(model)));
        }

        @Override
        public void onUserLeft(String channel, String uid, String userAccount) {
            super.onUserLeft(channel, uid, userAccount);
            // A uid that MeetingController still reports online is ignored: no removal and no
            // toast.
            if (MeetingController.getInstance().isStillOnline(uid)) {
                return;
            }
            MeetingUserStatusModel model = MeetingUserStatusModel.generateUser(uid, personSyncHelper.getPerson(uid));
            viewStates.userListUpdate().setValue(new UpdateUser(UpdateUser.Type.REMOVE, Collections.singletonList(model)));
            viewStates.toast().setValue(StringResUtils.getFormatString(R.string.meeting_toast_someone_leave, model.getPersonName()));
        }

        @Override
        public void onUserUpdated(String channel, String uid, String uAccount) {
            super.onUserUpdated(channel, uid, uAccount);
            // Only the account name is passed on; channel and uid are not used.
            meetingUiHelper.updateName(uAccount);
        }
    }

    /**
     * Room-level events from MeetingController, mapped onto view state and dialogs.
     */
    public class RoomEventListener extends MeetingEventListener.Adapter {

        @Override
        public void audioRouteChanged(boolean routeToSpeaker) {
            // 0: speaker disabled, 1: speaker, 2: earpiece
            viewStates.audioRoute().setValue(routeToSpeaker ? 0 : (meetingControl.isSpeakerOn() ? 1 : 2));
        }

        @Override
        public void recordTime(String meetingTime) {
            viewStates.recordTime().setValue(meetingTime);
        }

        @Override
        public void hostChanged(String oldHostUserId, String newHostUserId, boolean isNeedShowDialog, int reason) {
            // The host name is updated only if the new host's person is known to personSyncHelper.
            PersonDetail person = personSyncHelper.getPerson(newHostUserId);
            if (person != null) {
                viewStates.hostName().setValue(person.name);
            }
            // Host controls and dialogs apply only when the local user is now host. Dialogs also
            // need isNeedShowDialog and a known old host. Reason 1 or 2 names the old host, 3
            // shows the error tip, and any other reason shows none.
            if (MeetingController.getInstance().isHost()) {
                viewStates.showHostControls().setValue(true);
                if (isNeedShowDialog) {
                    PersonDetail oldHost = personSyncHelper.getPerson(oldHostUserId);
                    if (oldHost != null) {
                        if (reason == 1 || reason == 2) {
                            viewStates.dialog().setValue(new MeetingViewStates.Dialog(StringResUtils.getFormatString(R.string.meeting_dialog_tip_be_host, oldHost.name)));
                        } else if (reason == 3) {
                            // became host because of an error
                            viewStates.dialog().setValue(new MeetingViewStates.Dialog(StringResUtils.getString(R.string.meeting_dialog_tip_be_host_because_error)));
                        }
                    }
                }
            }
        }

        @Override
        public void muteMike(boolean needShowDialog, String operatorUserId, boolean isAllMute) {
            // The mic is always shown off with a toast; only a mute-all adds a dialog.
            // needShowDialog and operatorUserId are not used.
            viewStates.micOn().setValue(false);
            viewStates.toast().setValue(StringResUtils.getString(R.string.meeting_toast_mike_be_closed));
            if (isAllMute) {
                viewStates.dialog().setValue(new MeetingViewStates.Dialog(StringResUtils.getString(R.string.meeting_dialog_tip_be_all_mute_title),
                        StringResUtils.getString(R.string.meeting_dialog_tip_be_all_mute_msg)));
            }
            // Republishes the local status from meetingControl's current state.
            pushUserStatus();
        }

        @Override
        public void muteCamera(boolean needShowDialog, String operatorUserId) {
            viewStates.cameraOn().setValue(false);
            viewStates.toast().setValue(StringResUtils.getString(R.string.meeting_toast_camera_be_closed));
            pushUserStatus();
        }

        @Override
        public void kickByHost(String operatorUserId) {
            // 被主持人踢出
            viewStates.dialog().setValue(new MeetingViewStates.Dialog(StringResUtils.getString(R.string.meeting_dialog_tip_be_kicked)).setCanceledOnTouchOutside(true).setCancelable(true));
        }

        @Override
        public void destroy() {
            viewStates.dialog().setValue(new MeetingViewStates.Dialog(StringResUtils.getString(R.string.meeting_dialog_tip_destroy)).setCancelable(true).setCanceledOnTouchOutside(true));
        }

        @Override
        public void onDeviceCloseByRemote() {
            // Both devices are shown off, then the local status is republished once.
            super.onDeviceCloseByRemote();
            viewStates.micOn().setValue(false);
            viewStates.cameraOn().setValue(false);
            pushUserStatus();
        }

        @Override
        public void onNetworkAvailableChanged(List<MeetingUserStatusModel> availableModels) {
            meetingUiHelper.updateNetworkStatus(availableModels);
        }

        @Override
        public void onPoorNetwork() {
            super.onPoorNetwork();
            viewStates.toast().setValue(StringResUtils.getString(R.string.meeting_toast_network_poor));
        }

        @Override
        public void onReJoinFail(NetworkException ex) {
            super.onReJoinFail(ex);
            // The rejoin failure is shown through the same errorMessage channel as start failures.
            viewStates.errorMessage().setValue(ex.getErrorMessage());
        }
    }

    /**
     * A host only raises endMeeting for the UI to handle. Anyone else drops both listeners,
     * destroys the controller and finishes the page.
     */
    public void leaveMeeting() {
        if (MeetingController.getInstance().isHost()) {
            viewStates.endMeeting().setValue(true);
        } else {
            unregisterListeners();
            MeetingController.getInstance().destroy();
            viewStates.finishPage().setValue(true);
        }
    }

    public void toggleCamera() {
        // Closing updates state at once; opening reports its result later through
        // DeviceStateListener.onCameraChanged.
        if (meetingControl.isCameraOn()) {
            closeCamera();
        } else {
            meetingControl.openCamera(new DeviceStateListener());
        }
    }

    public void toggleMic() {
        // Same pattern as toggleCamera: muting is immediate, opening reports through onMicChanged.
        if (meetingControl.isMicOn()) {
            muteMic();
        } else {
            meetingControl.openMic(new DeviceStateListener());
        }
    }

    private void muteMic() {
        meetingControl.muteMic();
        viewStates.micOn().setValue(false);
        pushUserStatus();
    }

    public void toggleSpeaker() {
        // A forbidden speaker only gets a toast and the route is left unchanged.
        if (meetingControl.isSpeakerForbidden()) {
            viewStates.toast().setValue(StringResUtils.getString(R.string.meeting_toast_speaker_disable));
        } else {
            // After flipping, the state is read back from meetingControl. Example: speaker on
            // becomes off, so route 2 and the earpiece toast are published.
            meetingControl.setSpeakerOn(!meetingControl.isSpeakerOn());
            viewStates.audioRoute().setValue(meetingControl.isSpeakerOn() ? 1 : 2);
            viewStates.toast().setValue(StringResUtils.getString(meetingControl.isSpeakerOn() ?
                    R.string.meeting_toast_route_to_speaker : R.string.meeting_toast_route_to_earpiece));
        }
    }

    public void toggleDebug() {
        // The boolean returned by debugHelper.enable() alone decides which state and toast are
        // published.
        if (debugHelper.enable()) {
            viewStates.debugEnabled().setValue(true);
            viewStates.toast().setValue("debug is open");
        } else {
            viewStates.debugEnabled().setValue(false);
            viewStates.toast().setValue("debug is close");
        }
    }

    private void closeCamera() {
        meetingControl.closeCamera();
        viewStates.cameraOn().setValue(false);
        pushUserStatus();
    }

    public MeetingUiHelper getMeetingUiHelper() {
        return meetingUiHelper;
    }

    public MeetingViewStates getViewStates() {
        return viewStates;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public LinkHelper getLinkHelper() {
        return linkHelper;
    }

    /**
     * Releases the helpers but does not destroy MeetingController; only leaveMeeting for a
     * non-host and exit do that.
     */
    @Override
    protected void onCleared() {
        unregisterListeners();
        debugHelper.release();
        personSyncHelper.clear();
        linkHelper.release();
        mediaManager.release();
        super.onCleared();
    }

    /**
     * Same teardown as leaveMeeting for a non-host, without publishing finishPage.
     */
    public void exit() {
        unregisterListeners();
        MeetingController.getInstance().destroy();
    }

    public void switchCamera() {
        meetingEngine.switchCamera();
    }

    /**
     * The UserManager and DebugHelper listeners are not removed here.
     */
    private void unregisterListeners() {
        EngineManager.getInstance().removeListener(engineListener);
        MeetingController.getInstance().removeRoomListener(roomListener);
    }

    private void loadMeetingState() {
        viewStates.cameraOn().setValue(meetingControl.isCameraOn());
        viewStates.micOn().setValue(meetingControl.isMicOn());
        // 0: speaker disabled, 1: speaker, 2: earpiece
        viewStates.audioRoute().setValue(meetingControl.isSpeakerForbidden() ? 0 : (meetingControl.isSpeakerOn() ? 1 : 2));
        // Starts from role 1 until an engine role change arrives.
        meetingUiHelper.updateRole(1);
        // Loads asynchronously; hostName is set when the callback fires.
        personSyncHelper.loadPerson(meetingModel.getHostUserId(), new PersonSyncHelper.Callback() {
            @Override
            public void onPersonLoaded(MeetingMember member) {
                viewStates.hostName().setValue(member.getDetail().name);
            }
        });
    }

    /**
     * Runs after media has started: MeetingController starts before any role-specific step.
     */
    private void onSessionStarted(boolean setVideoProfile) {
        MeetingController.getInstance().start();

        // The creator refreshes members, opens the camera with results sent to
        // DeviceStateListener, and invites any listed invitees. A joiner only shows the view.
        // getInviteeUserIds must not return null.
        if (isHost) {
            MemberManager.getInstance().refresh();
            meetingControl.openCamera(new DeviceStateListener());
            if (!meetingModel.getInviteeUserIds().isEmpty()) {
                userManager.inviteUsers(meetingModel.getInviteeUserIds());
            }
        } else {
            meetingUiHelper.showView();
        }
    }

    public String getTitle() {
        return meetingModel.getTitle();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both helpers; the overlay helper only sees the request code.
        systemAlertHelper.handleActivityResult(requestCode);
        linkHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each batch from the user manager is published to both userListUpdate and memberUpdate with
     * the same type.
     */
    private class UserListListener implements UserManager.Listener {

        @Override
        public void onUsersAdded(List<MeetingUserStatusModel> users) {
            viewStates.userListUpdate().setValue(new UpdateUser(UpdateUser.Type.ADD, users));
            viewStates.memberUpdate().setValue(new UpdateUser(UpdateUser.Type.ADD, users));
        }

        @Override
        public void onUsersRemoved(List<MeetingUserStatusModel> users) {
            viewStates.userListUpdate().setValue(new UpdateUser(UpdateUser.Type.REMOVE, users));
            viewStates.memberUpdate().setValue(new UpdateUser(UpdateUser.Type.REMOVE, users));
        }
    }

    /**
     * Builds the local entry from meetingControl and linkHelper. Example: camera on, mic off, not
     * linking gives (1, 0, 0) and, if not linked, a REMOVE; linked or linking gives an ADD.
     */
    private void pushUserStatus() {
        // camera and mic: 1 open, 0 closed; link state: 4 while linking, else 0
        MeetingUserStatusModel model = MeetingUserStatusModel.generateLocalLinkedUser(
                meetingControl.isCameraOn() ? 1 : 0,
                meetingControl.isMicOn() ? 1 : 0,
                linkHelper.isLinking() ? 4 : 0
        );
        model.setUid(meetingModel.getUserInfo().getUid());
        viewStates.userStatusUpdate().setValue(new UpdateUser(
            (meetingControl.isLinked() || linkHelper.isLinking()) ? UpdateUser.Type.ADD : UpdateUser.Type.REMOVE,
            Collections.singletonList(model)
        ));
    }

    /**
     * Results of openCamera and openMic; each device change updates view state and then
     * republishes the local status.
     */
    private class DeviceStateListener implements MeetingControl.Listener {

        @Override
        public void onCameraChanged(boolean cameraOpen) {
            viewStates.cameraOn().setValue(cameraOpen);
            pushUserStatus();
        }

        @Override
        public void onMicChanged(boolean micOpen) {
            viewStates.micOn().setValue(micOpen);
            pushUserStatus();
        }

        @Override
        public void onLinkOver(int linkOverReason) {
            viewStates.dialog().setValue(new MeetingViewStates.Dialog(
                    StringResUtils.getString(R.string.meeting_dialog_tip_linker_over_title),
                    StringResUtils.getString(R.string.meeting_dialog_tip_linker_over_msg)
            ));
        }

        @Override
        public void onMicCameraChanged(boolean cameraOpen, boolean micOpen) {
            viewStates.cameraOn().setValue(cameraOpen);
            viewStates.micOn().setValue(micOpen);
            pushUserStatus();
        }
    }

    /**
     * Forwards each stats map from DebugHelper to the UI unchanged.
     */
    private class VideoStatsListener implements DebugHelper.Listener {
        @Override
        public void onVideoStatsChanged(Map<String, VideoStats> states) {
            Logger.d(TAG, "onVideoStatsChanged: ");
            viewStates.videoStats().setValue(states);
        }
    }
}
