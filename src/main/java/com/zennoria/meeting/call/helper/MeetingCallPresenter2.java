/*
 * Drives a meeting screen's data loading and host actions. It fetches online users, hand-ups,
 * connected-mic users, comments, target users and room status through MeetingRequestApi, fills in
 * missing person details, and pushes the results into the helper state, the meeting panel's live
 * data and CallHelper. Subscriptions started by the user-list loaders are grouped under a string
 * tag in the disposables map. This lets cancelRequests dispose one group, as refreshAll does
 * before reloading, and lets release dispose every group. The micBanned and chatBanned flags are
 * shared by the ban setters and updateLiveState, which turns them into a single panel value.
 */
package com.zennoria.meeting.call.helper;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.log.Logger;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.meeting.common.session.PersonCache.EmptyPersonCallback;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.utils.RxThreads;
import com.zennoria.meeting.call.request.CommentCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.call.request.MeetingUserStatusListModel;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.request.RoomStatusModel;
import com.zennoria.meeting.call.request.TargetCtoModel;
import com.zennoria.meeting.call.ui.MeetingCallUi;
import com.zennoria.meeting.call.ui.main.MeetingStateHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MeetingCallPresenter2 extends BaseMeetingPresenter {
    private static final String TAG = "j";

    /**
     * Groups subscriptions by caller tag. Only loadAllUserStatus and loadUserStatusPage register
     * here, through putDisposable, so the mic and local-list refreshes are not stopped by
     * cancelRequests or release.
     */
    private Map<String, Set<Disposable>> disposables = new HashMap<>();
    private Map<String, Set<String>> requestIds = new HashMap<>();

    /**
     * Ban flags read by updateLiveState; micBanned wins over chatBanned when both are set.
     */
    private boolean micBanned = false;
    private boolean chatBanned = false;


    public MeetingCallPresenter2(MeetingCallUi fragment) {
        super(fragment);
    }

    private void loadUserList(String tag) {
        // Starts paging from the beginning, with no last user id or time, using a first page of
        // 30. loadUserStatusPage fetches one more page of 500 if the first page comes back full.
        loadUserStatusPage(tag, null, null, 30, true);
    }

    private void loadAllUserStatus(String tag) {
        // Loads up to 500 applicants in one request, fills their person details and replaces the
        // helper state's hand-up list. The subscription is kept under the tag, so a later cancel
        // with the same tag stops it.
        putDisposable(tag, MeetingRequestApi.getApplyList(getRoomId(), 500)
                .subscribe(new Consumer<MeetingUserStatusListModel>() {
                    @Override
                    public void accept(MeetingUserStatusListModel listModel) throws Exception {
                        insertPersonDetails(listModel.getList());
                        getHelperState().refreshHandUps(listModel.getList());
                    }
                }));
    }

    private void putDisposable(String tag, Disposable disposable) {
        // A null tag leaves the disposable untracked, so it can be neither cancelled by tag nor
        // released later.
        if (tag == null) {
            return;
        }
        Logger.d(TAG, "putDisposable: " + tag);
        Set<Disposable> tagDisposables = disposables.get(tag);
        if (tagDisposables == null) {
            tagDisposables = new HashSet<>();
            disposables.put(tag, tagDisposables);
        }
        tagDisposables.add(disposable);
    }

    /**
     * Loads one page of user states; the first page chains the following pages in steps of 500.
     */
    private void loadUserStatusPage(String tag, String lastUserId, Long lastUpdateTime, final int pageSize, final boolean firstPage) {
        // The next request is keyed by the last item's id and join time. Example: a first call
        // with pageSize 30 that returns 30 users fetches the next 500 after user 30, while a first
        // page of 29 stops there. Only the first page chains, so one call loads at most two pages.
        Disposable disposable = MeetingRequestApi.getMoreOnlineList(getRoomId(), lastUserId, lastUpdateTime, pageSize)
                .subscribe(new Consumer<MeetingUserStatusListModel>() {
                    @Override
                    public void accept(MeetingUserStatusListModel listModel) throws Exception {
                        // Passes the list total to the state holder's setCurrentPage.
                        MeetingStateHolder.getInstance().setCurrentPage(listModel.getTotal());

                        List<MeetingUserStatusModel> models = listModel.getList();
                        insertPersonDetails(models);
                        // The first page replaces the online list (true); the follow-up page is
                        // added without a reset (false).
                        if (firstPage) {
                            getHelperState().refreshAllOnline(models, true);
                            if (models.size() >= pageSize) {
                                MeetingUserStatusModel lastModel = models.get(models.size() - 1);
                                loadUserStatusPage(tag, lastModel.getId(), lastModel.getLastJoinTime(), 500, false);
                            }
                        } else {
                            getHelperState().refreshAllOnline(listModel.getList(), false);
                        }
                    }
                });
        // The chained page registers itself under the same tag, so cancelling that tag stops both
        // requests.
        putDisposable(tag, disposable);
    }

    /**
     * Returns true when the model already has user info or was filled in. With sync true it takes
     * whatever getPersonDetail returns and always returns true. With sync false it uses
     * getPersonDetailSync and returns false, leaving the model unchanged, when that yields null;
     * insertPersonDetails then queues the user for a batch fetch.
     */
    private boolean ensurePersonDetail(MeetingUserStatusModel model, boolean sync) {
        if (!model.containUserInfo()) {
            Logger.d(TAG, "checkAndInsertPersonDetail: " + model.getUserId());
            PersonDetail personDetail;
            if (sync) {
                personDetail = getMeetingBridge().getPersonDetail(model.getUserId());
            } else {
                personDetail = getMeetingBridge().getPersonDetailSync(model.getUserId());
                if (personDetail == null) {
                    return false;
                }
            }
            model.setPersonDetail(personDetail);
        }
        return true;
    }

    private void refreshMikeData() {
        // Results are handled on the computation scheduler, so per-user detail lookups run off the
        // caller's thread. CallHelper's linked users are updated before details are filled, then
        // the helper state's mic list is replaced. The subscription is not stored, so
        // cancelRequests and release do not stop it.
        MeetingRequestApi.getConMikeList(getRoomId()).observeOn(Schedulers.computation())
                .subscribe(new Consumer<MeetingUserStatusListModel>() {
                    @Override
                    public void accept(final MeetingUserStatusListModel listModel) throws Exception {
                        Logger.d(TAG, "refreshConMikeData accept: " + Thread.currentThread().getName());
                        CallHelper.getInstance().refreshLinkedUsers(listModel);
                        for (MeetingUserStatusModel userStatusModel : listModel.getList()) {
                            ensurePersonDetail(userStatusModel, true);
                        }
                        getHelperState().refreshConMike(listModel.getList());
                    }
                });
    }

    private void insertPersonDetails(List<MeetingUserStatusModel> statuses) {
        long startTime = System.currentTimeMillis();
        Logger.d(TAG, "insertPersonDetail: start " + statuses.size() + " | thread = " + Thread.currentThread().getName());
        // An empty list returns before any lookup, skipping the end log.
        if (statuses.isEmpty()) {
            return;
        }
        // Fills details from what is at hand and collects the user ids still lacking one into a
        // single getPersonDetailsAsync call.
        final List<String> noDetails = new ArrayList<>();
        for (MeetingUserStatusModel model : statuses) {
            if (!ensurePersonDetail(model, false)) {
                noDetails.add(model.getUserId());
            }
        }
        if (!noDetails.isEmpty()) {
            getMeetingBridge().getPersonDetailsAsync(noDetails, new EmptyPersonCallback());
        }
        Logger.d(TAG, "insertPersonDetail: end " + statuses.size() + " | noDetails size = " + noDetails.size() + " | thread = "
                + Thread.currentThread().getName() + " | time = " + (System.currentTimeMillis() - startTime));
    }

    public void loadTargetUsers(String tag) {
        // Builds placeholder status models from the returned user ids and hands them to
        // inviteUsers, using the current time as the invite time. If the current user is among the
        // targets, nothing is invited.
        MeetingRequestApi.requestTargetUsers(getRoomId(), tag, new ErrorToastCallback<TargetCtoModel>() {
            @Override
            protected void onSuccess(TargetCtoModel ctoModel) {
                super.onSuccess(ctoModel);
                if (ctoModel.getUserIds().contains(CallHelper.getInstance().getUserId())) {
                    return;
                }

                List<MeetingUserStatusModel> statusModels = new ArrayList<>();
                for (String userId : ctoModel.getUserIds()) {
                    statusModels.add(MeetingUserStatusModel.generate(userId));
                }
                getHelperState().inviteUsers(statusModels, System.currentTimeMillis());
            }
        });
    }

    public void setMeetingTitle(String title) {
        // Stores the title on the meeting model and also publishes it as the panel's toast message
        // value.
        getMeetingModel().setTitle(title);
        getMeetingPanel().getToastMessage().setValueIfChanged(title);
    }

    public void loadCommentPage(String tag) {
        MeetingRequestApi.requestCommentPage(getRoomId(), tag, new CommentCallback());
    }

    public void setLimits(boolean micBanned, boolean chatBanned) {
        // Sets both flags at once and recomputes the panel value once; unlike setMicBanned, it
        // does not update the mic-banned live data.
        this.micBanned = micBanned;
        this.chatBanned = chatBanned;
        updateLiveState();
    }

    public void refreshAll() {
        // The mic data refresh runs first and is not tracked. Earlier "Refresh" loads are then
        // cancelled before new ones start under the same tag. Hand-ups load only in host mode, and
        // the paged online list loads only when the meeting is not live.
        refreshMikeData();
        cancelRequests("Refresh");
        if (getMeetingModel().isMyHostMode()) {
            loadAllUserStatus("Refresh");
        }
        if (!getMeetingModel().isLiveMeeting()) {
            loadUserList("Refresh");
        }
    }

    public void loadRoomStatus() {
        // Uses CallHelper's room id rather than getRoomId. It stores the state total, then lets
        // CallHelper handle the meeting state, passing false as the second argument.
        MeetingRequestApi.getRoomStatus(CallHelper.getInstance().getRoomId(), new ErrorToastCallback<RoomStatusModel>() {
            @Override
            protected void onSuccess(RoomStatusModel statusModel) {
                super.onSuccess(statusModel);
                MeetingStateHolder.getInstance().setCurrentPage(statusModel.getMeetingState().getTotal());
                CallHelper.getInstance().handleMeetingState(statusModel.getMeetingState(), false);
            }
        });
    }

    public void refreshLocalUserList() {
        RxThreads.subscribeAsyncIgnoreResult(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Copies CallHelper's mic users before iterating so that changes to that
                // collection don't affect this pass. Details are filled inside the subscription
                // started by RxThreads, and the list then replaces the helper state's mic list.
                // Nothing is emitted.
                List<MeetingUserStatusModel> localUserList = new ArrayList<>(CallHelper.getInstance().getMikeUsers());
                for (MeetingUserStatusModel model : localUserList) {
                    ensurePersonDetail(model, true);
                }
                getHelperState().refreshConMike(localUserList);
            }
        });
    }

    /**
     * The comment shows up in the list when the server pushes it back, so nothing is added here.
     */
    public void sendComment(String content) {
        // Type 0 is passed for a text comment.
        MeetingRequestApi.sendComment(getRoomId(), content, 0, new ShareFileErrorCallback<String>());
    }

    public void sendLike() {
        // A like is sent as an empty comment with type 1; its error callback is built with true.
        MeetingRequestApi.sendComment(getRoomId(), "", 1, new ShareFileErrorCallback<String>(true));
    }

    public void loadComments() {
        // Both comment loaders share CommentCallback, which adds the result to the comment
        // controller.
        MeetingRequestApi.requestComments(getRoomId(), new CommentCallback());
    }

    public void updateLiveState() {
        // Maps ban state to the panel's unread-count value. For a non-host it is 1 if the mic is
        // banned (even when chat is also banned), else 2 if chat is banned, else 0; a host always
        // gets 0. Example: micBanned false, chatBanned true, not host gives 2.
        if (!getMeetingModel().isHost()) {
            if (micBanned) {
                getMeetingPanel().getUnreadCount().setValueIfChanged(1);
            } else if (chatBanned) {
                getMeetingPanel().getUnreadCount().setValueIfChanged(2);
            } else {
                getMeetingPanel().getUnreadCount().setValueIfChanged(0);
            }
        } else {
            getMeetingPanel().getUnreadCount().setValueIfChanged(0);
        }
    }

    public void reloadUserData(boolean all) {
        // Uses the class TAG as the tag, so these loads are cancelled by cancelRequests(TAG), not
        // by refreshAll's "Refresh".
        Logger.d(TAG, "reloadNormalData: " + all);
        refreshLocalUserList();
        if (all) {
            loadAllUserStatus(TAG);
        }
        loadUserList(TAG);
    }

    public void setRoomLocked(final boolean roomLocked) {
        // The API takes 1 for locked and 0 for unlocked. Only after the server reports success
        // does unlocking move hand-ups to guests and call ignore on the apply-mic controller; the
        // mode is then applied locally.
        MeetingRequestApi.requestSetRoomLocked(getRoomId(), roomLocked ? 1 : 0, new ShareFileErrorCallback<String>() {
            @Override
            protected void onSuccess(String msg) {
                super.onSuccess(msg);
                if (!roomLocked) {
                    getHelperState().moveHandUpsToGuests();
                    getApplyMikeController().ignore();
                }
                // applyRemoteMode also applies the mode locally: it updates the device helper's
                // pending state and tells the screen through the mode listeners.
                CallHelper.getInstance().applyRemoteMode(roomLocked ? 1 : 0);
            }
        });
    }

    public void setMicBanned(boolean micBanned) {
        // Unlike setChatBanned, this also publishes the flag on the panel's mic-banned live data
        // before recomputing.
        this.micBanned = micBanned;
        getMeetingPanel().getMicBannedData().setValueIfChanged(micBanned);
        updateLiveState();
    }

    public void setChatBanned(boolean chatBanned) {
        this.chatBanned = chatBanned;
        updateLiveState();
    }

    public void release() {
        // Disposes every tracked subscription and empties the map. Untracked subscriptions, such
        // as the mic refresh, are not affected.
        for (Set<Disposable> disposableSet : disposables.values()) {
            for (Disposable disposable : disposableSet) {
                disposable.dispose();
            }
        }
        disposables.clear();
    }

    /**
     * 取消之前的请求
     */
    public void cancelRequests(String tag) {
        // A null tag is ignored. Otherwise the tag's subscriptions are disposed and its network
        // request ids cancelled, and both entries are removed so that a later putDisposable starts
        // a fresh set.
        if (tag == null) {
            return;
        }
        Logger.d(TAG, "cancelRequest: " + tag);
        Set<Disposable> disposableSet = disposables.get(tag);
        if (disposableSet != null) {
            for (Disposable disposable : disposableSet) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
            disposableSet.clear();
            disposables.remove(tag);
        }

        Set<String> ids = requestIds.get(tag);
        if (ids != null) {
            for (String id : ids) {
                NetworkManager.getInstance().cancelRequest(id);
            }
            ids.clear();
            requestIds.remove(tag);
        }
    }

    private class CommentCallback extends ErrorToastCallback<CommentCtoModel> {
        @Override
        protected void onSuccess(CommentCtoModel ctoModel) {
            super.onSuccess(ctoModel);
            // A null model is skipped; otherwise the comments are added along with the current
            // user from Me.
            if (ctoModel != null) {
                getCommentController().addCommentWithStatus(ctoModel, Me.get().getMe());
            }
        }
    }
}
