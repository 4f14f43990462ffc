/*
 * Drives the in-meeting share display: file-share, screen-share and live main-screen state live in
 * MeetingStateHolder's shared objects, and changes are pushed to the meeting panel's observable
 * values. Input comes by three paths: server push events through MeetingControlListener, state
 * snapshots through StateListener into handleMeetingState, and local UI actions through the Otto
 * bus EventReceiver. A file is fetched over HTTP before it is shown. Local page flips pass through
 * a one-second debounce before the server is told. The constructor registers every listener, so
 * release must be called to unregister them and dispose the page stream.
 */
package com.zennoria.meeting.call.helper;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.bean.UserInfoResult;
import com.galvonex.meeting.common.session.PersonCache.UserNameCallback;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.control.MeetingEventAdapter;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.call.request.MeetingStateBean;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.request.ShareScreenModel;
import com.zennoria.meeting.call.ui.MeetingCallUi;
import com.zennoria.meeting.call.ui.camerastatus.DialogParams;
import com.zennoria.meeting.call.ui.camerastatus.SharePreviewItem;
import com.zennoria.meeting.call.ui.camerastatus.UserCameraState;
import com.zennoria.meeting.call.ui.file.ShareFileCtoModel;
import com.zennoria.meeting.call.ui.main.MeetingStateHolder;
import com.zennoria.meeting.call.ui.share.event.ShareControl;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 会中共享相关逻辑
 *
 */
public class MeetingCallPresenter extends BaseMeetingPresenter {

    private static final String TAG = "l";
    private MeetingStateHolder.ShareState shareState; //共享文件状态
    private MeetingStateHolder.ShareUser screenShareState; //共享屏幕状态
    private MeetingStateHolder.MainUser liveUserState; //直播主画面状态
    private MeetingListener stateListener;
    private MeetingControlListener controlListener; //事件监听
    /**
     * "-1" means no file query is in flight; requestShareFile stores the network request id here
     * so onShareFileQuit can cancel it.
     */
    private String pendingShareRequestId = "-1"; //共享文件请求id
    /**
     * Subscription of the debounced page-flip stream built in initCountDebounce, disposed in
     * release.
     */
    private Disposable disposable; //翻页订阅

    public MeetingCallPresenter(MeetingCallUi meetingUi) {
        super(meetingUi);

        // These are references to the holder's shared objects, not copies, so every update here is
        // seen by any other reader of MeetingStateHolder.
        shareState = MeetingStateHolder.getInstance().shareState;
        screenShareState = MeetingStateHolder.getInstance().shareUser;
        liveUserState = MeetingStateHolder.getInstance().mainUser;
        stateListener = new StateListener();
        // Created before it is registered on the bus at the end of the constructor.
        eventReceiver = new EventReceiver();
        controlListener = new MeetingControlListener(getRoomId());
        CallHelper.getInstance().addListener(controlListener);
        CallHelper.getInstance().addListener(stateListener);
        // Sets up the page stream; the emitter it captures may still be null right after this,
        // which flipFilePage handles.
        initCountDebounce();
        BusProvider.getBus().register(eventReceiver);

    }

    /**
     * 判断是否为当前用户
     * @param userId
     * @return
     */
    private boolean isUserExcluded(String userId) {
        // Delegates to CallHelper.isHostOrSelf; the push handlers return early when it holds for
        // the event's user or operator.
        return CallHelper.getInstance().isHostOrSelf(userId);
    }

    /**
     * 开始共享文件
     */
    private void startShareFile(ShareFileCtoModel shareFile) {
        // Asks the server to start sharing the file; on success the current user becomes the
        // sharer and the file opens at page 0.
        MeetingRequestApi.startShareFile(getRoomId(),
                shareFile.getId(), new ShareFileErrorCallback<String>() {
                    @Override
                    public boolean isSilent(NetworkException e) {
                        // For these two error codes a dialog shows the server's message, and
                        // returning true suppresses the callback's default error handling; other
                        // errors get the parent behaviour.
                        if (e.getErrorCode() == 6000003 || e.getErrorCode() == 6000011) {
                            getMeetingPanel().getStatusFilter()
                                    .setValue(new DialogParams(ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_dialog_share_file_error),
                                            e.getErrorMessage()).setPositiveText(ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_dialog_i_known)));
                            return true;
                        }

                        return super.isSilent(e);
                    }

                    protected void handleShareSuccess(String object) {
                        // The parent success handling runs first, then the model is stamped with
                        // the local user id because showSharedFile reads the sharer from it.
                        super.onSuccess(object);
                        shareFile.setShareUserId(CallHelper.getInstance().getUserId());
                        showSharedFile(shareFile, 0);
                    }

                    @Override
                    protected void onSuccess(String o) {
                        handleShareSuccess(o);
                    }
                });
    }

    /**
     * 显示共享文件
     *
     * @param shareFileModel
     * @param currentPage
     */
    private void showSharedFile(ShareFileCtoModel shareFileModel, int currentPage) {
        // The share id, sharer and page are recorded before the preview is posted, so a later
        // snapshot carrying the same ids matches in showFileShare and is not fetched again.
        shareState.update(shareFileModel.getId(), shareFileModel.getShareUserId(), currentPage);

        fetchShareUserName(shareFileModel.getShareUserId(), true);
        getMeetingPanel().getDialogType().setValue(new SharePreviewItem(true, shareFileModel).withIndex(currentPage));
        // The pending-connect flag is true only when the sharer is the current user, and false for
        // anyone else's file.
        CallHelper.getInstance().getDeviceHelper().setPendingConnect(Me.get().isCurrentMe(shareFileModel.getShareUserId()));
    }


    /**
     * Loads the sharer's details asynchronously; the name goes to the panel's device-name value
     * and into either the file or the screen share state, chosen by isFileShare.
     */
    private void fetchShareUserName(final String userId, final boolean isFileShare) {
        getMeetingBridge().getPersonDetailAsync(userId, new UserNameCallback() {
            @Override
            public void onPersonLoaded(UserInfoResult result) {
                String name = result.getPersonDetail().name;
                getMeetingPanel().getDeviceName().setValue(name);
                if (isFileShare) {
                    shareState.setShareSource(userId, name);
                } else {
                    screenShareState.setShareSource(userId, name);
                }
            }
        });
    }


    /**
     * Applies a full meeting snapshot in priority order: screen share, then file share, then
     * clearing a stale share. Each share branch resets the other kind and returns, so the live
     * main screen is updated only when nothing is being shared.
     */
    private void handleMeetingState(MeetingStateBean state, boolean isPolling) {
        // 电话会议不需要处理状态
        if (getMeetingModel().isPhoneMeeting()) {
            return;
        }

        MeetingStateHolder.getInstance().setMuteAll(state.isMuteAll());

        //更新全静音状态
        getDeviceState().setLimits(state.isMuteAll(), state.isMuteStatus());
        getDeviceState().setMeetingTitle(state.getTitle());

        // The online-count check runs only for non-polling updates outside live meetings.
        if (!isPolling && !getMeetingModel().isLiveMeeting()) {
            //连续两次与服务端计算的在线人数不一致抛出需要同步的事件
            int uncSize = getHelperState().getOnlineCount();
            // Example: local 498 against server 500 is small, unequal and above zero, so the
            // counter goes to 1, and a second mismatch in a row makes it 2. With 600 against 620
            // neither side is at most 500, so the counter resets and no reload happens.
            boolean small = (uncSize <= 500 || state.getTotal() <= 500);
            if ((uncSize != state.getTotal()) && small && state.getTotal() > 0) {
                continueOnlineCountError++;
                Logger.d(TAG, "handle: continueOnlineCountError = " + continueOnlineCountError);
            } else {
                continueOnlineCountError = 0;
                Logger.d(TAG, "handle: continueOnlineCountError reset to 0 ");
            }
            // The counter only resets on a matching update, so once it reaches 2 every further
            // mismatching update triggers another reload.
            if (continueOnlineCountError >= 2) {
                getDeviceState().reloadUserData(true);
            }
        }

        String shareScreenUid = state.getShareScreenUid();
        String shareScreenUserId = state.getShareScreenUserId();
        if (!TextUtils.isEmpty(shareScreenUid) && !TextUtils.isEmpty(shareScreenUserId)) {
            showScreenShare(shareScreenUserId, shareScreenUid);
            shareState.reset();
            return;
        }

        String shareFileUid = state.getFileBizId();
        String shareFileUserId = state.getShareFileUserId();
        if (!TextUtils.isEmpty(shareFileUid) && !TextUtils.isEmpty(shareFileUserId)) {
            showFileShare(shareFileUserId, shareFileUid, state.getIndex());
            screenShareState.reset();
            return;
        }
        // The snapshot has no share of either kind; if local state still holds one, both are
        // cleared and an empty preview item closes the share view.
        if (screenShareState.hasUid() || shareState.hasShareId()) {
            screenShareState.reset();
            shareState.reset();
            getMeetingPanel().getDialogType().setValue(new SharePreviewItem());
        }

        // Reached only when no share is active, so the main screen never replaces a shared view.
        if (getMeetingModel().isLiveMeeting()) {
            updateMainScreen(state.getMainScreenUserId(), state.getMainScreenUid(), state.getMainScreenCameraStatus());
        }
    }

    // 连续两次获取和服务端不一致抛出全量更新成员的事件
    private int continueOnlineCountError = 0; //连续两次更新与服务端不一致，同步成员列表

    /**
     * 初始化订阅
     */
    private void initCountDebounce() {

        // The emitter is captured into a field when the subscription runs, and flipFilePage pushes
        // page indexes into it. Debounce keeps only the last index after one second of quiet:
        // flips to pages 3, 4 and 5 half a second apart send only 5, one second after the last
        // flip.
        disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                emitter = e;
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer index) throws Exception {
                        syncFilePage(index);
                    }
                });

    }

    /**
     * 停止共享文件
     */
    private void clearFileShare() {
        // Only closes the preview and clears pending-connect; shareState is left for the caller to
        // reset.
        getMeetingPanel().getDialogType().setValue(new SharePreviewItem());
        CallHelper.getInstance().getDeviceHelper().setPendingConnect(false);
    }

    /**
     * 获取未共享成功文件的申请
     */
    private void requestPendingShareFile() {
        // Runs only when an earlier share attempt left a lastShareId. The file is queried again
        // and re-shared through startShareFile only if the result reports success.
        if (!TextUtils.isEmpty(shareState.lastShareId)) {
            MeetingRequestApi.queryShareFile
                    (getRoomId(),
                            shareState.lastShareId, new ErrorToastCallback() {
                                protected void handleShareFileSuccess(ShareFileCtoModel object) {
                                    super.onSuccess(object);
                                    if (object.isSuccess()) {
                                        startShareFile(object);
                                    }
                                }

                                @Override
                                protected void onSuccess(Object o) {
                                    handleShareFileSuccess((ShareFileCtoModel) o);
                                }
                            });
        }
    }

    /**
     * 显示屏幕共享
     * @param userId
     * @param shareUid
     */
    private void showScreenShare(String userId, String shareUid) {
        // Skips when the same user and uid are already shown, so repeated snapshots don't re-post
        // the preview.
        if (!screenShareState.matchesShare(userId, shareUid)) {
            startScreenShare(userId, shareUid);
        }
    }

    /**
     * 开始屏幕共享
     * @param userId
     * @param shareUid
     */
    private void startScreenShare(String userId, String shareUid) {
        // State is updated before the preview is posted so matchesShare sees this share on the
        // next snapshot.
        screenShareState.update(userId, shareUid);

        fetchShareUserName(userId, false);
        getMeetingPanel().getDialogType().setValue(new SharePreviewItem(true, ShareScreenModel.newInstance(shareUid)));
    }

    /**
     * 展示文件共享
     * @param userId
     * @param shareId
     * @param currentIndex
     */
    private void showFileShare(String userId, String shareId, int currentIndex) {
        // For the share already shown, only a page change is applied and pushed to the panel; any
        // other share id or user needs an HTTP fetch first.
        if (shareState.matchesShare(userId, shareId)) {
            if (shareState.currentIndex != currentIndex) {
                shareState.currentIndex = currentIndex;
                getMeetingPanel().getPageIndex().setValue(currentIndex);
            }

        } else {
            requestShareFile(userId, shareId, currentIndex);
        }
    }

    /**
     * http共享文件
     * @param userId
     * @param shareId
     * @param currentIndex
     */
    private void requestShareFile(final String userId, String shareId, final int currentIndex) {
        // The sharer id comes from the event or snapshot and is written into the result, because
        // showSharedFile takes the sharer from the model.
        pendingShareRequestId = MeetingRequestApi.queryShareFile(getRoomId(), shareId, new ErrorToastCallback() {
            protected void handleShareFileSuccess(ShareFileCtoModel object) {
                super.onSuccess(object);
                if (object.isSuccess()) {
                    object.setShareUserId(userId);
                    showSharedFile(object, currentIndex);
                }
            }

            @Override
            protected void onSuccess(Object o) {
                handleShareFileSuccess((ShareFileCtoModel) o);
            }
        });
    }

    /**
     * 同步文档页码
     * @param pageIndex
     */
    private void syncFilePage(final int pageIndex) {
        // Does nothing when no file is shared. currentIndex changes only after the server accepts
        // the flip, so it always holds the last confirmed page.
        if (shareState.shareId == null) {
            return;
        }
        MeetingRequestApi.flipPage(getRoomId(),
                shareState.shareId,
                pageIndex,
                new ErrorToastCallback() {
                    @Override
                    protected void onError(NetworkException networkException) {
                        super.onError(networkException);
                        // Posts a pair of the last confirmed page and the rejected page to the
                        // panel's size-range value.
                        getMeetingPanel().getSizeRange().setValue(Pair.create(shareState.currentIndex, pageIndex));
                    }

                    protected void handleSyncSuccess(String object) {
                        super.onSuccess(object);
                        shareState.currentIndex = pageIndex;
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        handleSyncSuccess((String) o);
                    }
                });
    }

    /**
     * Acts only when the local user is the sharer; otherwise the share state and preview stay as
     * they are.
     */
    public void stopLocalFileShare() {
        if (shareState.isSelfSharing()) {
            shareState.reset();
            clearFileShare();
        }
    }

    public int getCurrentIndex() {
        return shareState.currentIndex;
    }

    /**
     * In a live meeting, the main screen is refreshed only when no share is active and the status
     * is for the current main user with a changed camera status. In a video meeting, a status for
     * the full-screen uid is forwarded as the panel's self status.
     */
    public void onUserStatusChanged(MeetingUserStatusModel status) {
        if (getMeetingModel().isLiveMeeting()) {
            if (!MeetingStateHolder.getInstance().hasAnyShare()) {
                if (TextUtils.equals(status.getUserId(), liveUserState.userId) &&
                        TextUtils.equals(status.getUid(), liveUserState.uid) &&
                        status.getCameraStatus() != liveUserState.cameraStatus) {
                    updateMainScreen(status.getUserId(), status.getUid(), status.getCameraStatus());
                }
            }

        } else if (getMeetingModel().isVideoMeeting()) {
            if (TextUtils.equals(status.getUid(), CallHelper.getInstance().getFullScreenUid())) {
                getMeetingPanel().getSelfStatus().setValue(status);
            }
        }

    }

    /**
     * Any open share preview is closed first, even when the ids turn out to be empty. For the
     * local user the reported camera status is replaced by the local camera: 1 when open, 0 when
     * closed.
     */
    public void updateMainScreen(String userId, String uid, int cameraStatus) {
        if (Me.get().isCurrentMe(userId)) {
            cameraStatus = getLocalDeviceHelper().isCameraOpen() ? 1 : 0; //摄像头状态开启
        }
        if (getMeetingPanel().getDialogType().getValue() != null && !getMeetingPanel().getDialogType().getValue().isEmpty()) {
            getMeetingPanel().getDialogType().setValue(new SharePreviewItem());
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(uid)) {
            return;
        }
        //更新主画面状态
        if (liveUserState.update(userId, uid, cameraStatus)) {
            getPanelState().setWatchedUid(uid);
            getMeetingPanel().getPageState().setValue(new UserCameraState(userId, uid, cameraStatus));
        }
    }


    private EventReceiver eventReceiver;

    /**
     * Unregisters both CallHelper listeners, ends and disposes the page stream, then leaves the
     * bus.
     */
    public void release() {
        CallHelper.getInstance().removeListener(controlListener);
        CallHelper.getInstance().removeListener(stateListener);
        emitter.onComplete();
        disposable.dispose();
        BusProvider.getBus().unregister(eventReceiver);
    }

    /**
     * Null until the Rx subscription has run; afterwards it feeds the debounced page stream.
     */
    private Emitter<Integer> emitter;

    //翻页函数
    public void flipFilePage(int index) {
        // Before the emitter is captured, the flip is sent at once without debouncing.
        if (emitter != null) {
            emitter.onNext(index);
        } else {
            syncFilePage(index);
        }
    }


    /**
     * Handles server push events for this room. Most share handlers do nothing while
     * CallHelper.isCalling() is true.
     */
    private class MeetingControlListener extends MeetingEventAdapter {
        private MeetingControlListener(String meetingId) {
            super(meetingId);
        }

        @Override
        public void onMeetingConfigChanged(String meetingId, String title, int maxNumLimit, int waitingType, int recordType) {
            super.onMeetingConfigChanged(meetingId, title, maxNumLimit, waitingType, recordType);
            getDeviceState().setMeetingTitle(title);
        }

        @Override
        public void onShareFile(String meetingId, final String userId,
                                String fileBizId, int index) {
            super.onShareFile(meetingId, userId, fileBizId, index);

            if (CallHelper.getInstance().isCalling()) {
                return;
            }

            if (MeetingCallPresenter.this.isUserExcluded(userId)) {
                return;
            }

            screenShareState.reset();
            showFileShare(userId, fileBizId, index);

            PersonDetail detail = getMeetingBridge().getPersonDetail(userId);
            if (detail != null) {
                getMeetingPanel().getMeetingId()
                        .setValue(ResourceUtils.formatString(MeetingResources.MeetingStrings.meeting_toast_someone_share_file, detail
                                .name));
            }
        }

        @Override
        public void onShareFileQuit(String meetingId, String fileBizId, String operator, String targetUserId) {
            super.onShareFileQuit(meetingId, fileBizId, operator, targetUserId);

            if (CallHelper.getInstance().isCalling()) {
                return;
            }

            //取消文件共享请求
            if (!"-1".equals(pendingShareRequestId)) {
                NetworkManager.getInstance().cancelRequest(pendingShareRequestId);
            }

            // When both operator and target pass isUserExcluded, only matching local state is
            // reset, with no panel change or dialog.
            if (isUserExcluded(operator) && isUserExcluded(targetUserId)) {
                if (TextUtils.equals(shareState.shareId, fileBizId)) {
                    shareState.reset();
                }
                return;
            }

            if (TextUtils.equals(shareState.shareId, fileBizId)) {
                getMeetingPanel().getDialogType().setValue(new SharePreviewItem());
            }

            // The dialog appears when the target passes isHostOrSelf but the operator did not,
            // because the branch above has already returned.
            if (CallHelper.getInstance().isHostOrSelf(targetUserId)) {
                getMeetingPanel().getStatusFilter()
                        .setValue(new DialogParams(
                                ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_dialog_tip_file_quit_by_host)));
            }

            // Reset happens even when fileBizId differs from the file shown.
            shareState.reset();
        }

        @Override
        public void onFlipPage(String meetingId, String operator, String fileBizId, int page) {
            super.onFlipPage(meetingId, operator, fileBizId, page);

            if (CallHelper.getInstance().isCalling()) {
                return;
            }
            // Flips by the host or the local user are skipped; local flips update currentIndex
            // through syncFilePage instead. A flip for another file id is ignored.
            if (MeetingCallPresenter.this.isUserExcluded(operator)) {
                return;
            }

            if (TextUtils.equals(shareState.shareId, fileBizId)) {
                shareState.currentIndex = page;
                getMeetingPanel().getPageIndex().setValue(page);
            }
        }

        @Override
        public void onShareFileDeleted(String meetingId, String operatorId, String fileId, String id) {
            super.onShareFileDeleted(meetingId, operatorId, fileId, id);

            if (isUserExcluded(operatorId)) {
                return;
            }

            // Clearing a matching lastShareId keeps requestPendingShareFile from querying a
            // deleted file; this handler also runs while calling.
            if (TextUtils.equals(shareState.lastShareId, fileId)) {
                shareState.resetLastShareId();
            }
        }

        @Override
        public void onShareScreen(String meetingId, final String userId, String uid) {
            super.onShareScreen(meetingId, userId, uid);

            if (CallHelper.getInstance().isCalling()) {
                return;
            }

            // The file share is dropped first so the screen share takes over. Unlike onShareFile,
            // there is no host-or-self check here.
            shareState.reset();
            showScreenShare(userId, uid);

            PersonDetail detail = getMeetingBridge().getPersonDetail(userId);
            if (detail != null) {
                getMeetingPanel().getMeetingId()
                        .setValue(ResourceUtils.formatString(MeetingResources.MeetingStrings.meeting_toast_someone_share_screen,
                                detail
                                        .name));
            }
        }

        @Override
        public void onShareScreenQuit(String meetingId, String operator, String uid, String targetUserId) {
            super.onShareScreenQuit(meetingId, operator, uid, targetUserId);

            if (CallHelper.getInstance().isCalling()) {
                return;
            }

            // Closes the preview only if a screen share was shown; operator, uid and target are
            // not compared.
            if (screenShareState.hasUid()) {
                getMeetingPanel().getDialogType().setValue(new SharePreviewItem());
            }
            screenShareState.reset();
        }

        @Override
        public void onMuted(String userId, int micStatus, boolean allMute) {
            super.onMuted(userId, micStatus, allMute);
            // With allMute, micStatus 1 sets the mic ban. Otherwise it sets the chat ban, and
            // non-hosts also get a toast.
            if (allMute) {
                getDeviceState().setMicBanned(micStatus == 1);
            } else {
                getDeviceState().setChatBanned(micStatus == 1);
                if (micStatus == 1 && !getMeetingModel().isHost()) {
                    getMeetingPanel().getMeetingId()
                            .setValue(ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_toast_be_mute));
                }
            }
        }

        @Override
        public void onMainScreenChanged(String meetingId, String userId, String uid, int cameraStatus) {
            super.onMainScreenChanged(meetingId, userId, uid, cameraStatus);
            // Only live meetings act on this: both share states are cleared so updateMainScreen
            // can take over the view.
            if (getMeetingModel().isLiveMeeting()) {
                shareState.reset();
                screenShareState.reset();
                updateMainScreen(userId, uid, cameraStatus);
            }
        }

    }

    /**
     * Sends snapshots into handleMeetingState. An applying change retries the pending file share;
     * any other change drops lastShareId.
     */
    private class StateListener extends MeetingListener.EmptyMeetingListener {
        @Override
        public void onMeetingStateUpdate(MeetingStateBean meetingState, boolean polling) {
            super.onMeetingStateUpdate(meetingState, polling);
            handleMeetingState(meetingState, polling);
        }

        @Override
        public void onApplyChanged(boolean applying, boolean allowed, boolean micUserChanged) {
            super.onApplyChanged(applying, allowed, micUserChanged);
            if (applying) {
                requestPendingShareFile();
            } else {
                shareState.resetLastShareId();
            }
        }
    }


    /**
     * Otto bus subscribers for local UI actions. Quitting a file also clears pending-connect;
     * quitting a screen share only closes the preview.
     */
    private class EventReceiver {
        @com.squareup.otto.Subscribe
        public void onActiveQuitShareEvent(ShareControl.ActiveQuitShareEvent event) {
            if (event.isFile()) {
                clearFileShare();
            } else {
                getMeetingPanel().getDialogType()
                        .setValue(new SharePreviewItem());
            }
        }

        @com.squareup.otto.Subscribe
        public void onActiveShareFileEvent(ShareControl.ActiveShareFileEvent event) {
            // Opens the file at the page index carried by the event.
            showSharedFile(event.getShareFileCtoModel(), event.getIndex());
        }
    }
}
