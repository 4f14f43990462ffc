/*
 * Keeps the participants of one meeting in four groups: users connected to the mic (con-mike),
 * users with a raised hand, ordinary guests, and invited users still loading, held in batches
 * keyed by invite time. Each public mutator passes its input to subscribeOnThread, and the
 * consumer changes the lists and calls scheduleNotify. scheduleNotify sets dirty flags and calls
 * notifyChanged2; when the WorkerThread calls onNotifyChanged, dispatchNotify sends list snapshots
 * to the three listeners and clears the flags. A loading batch that is still waiting after 30
 * seconds is dropped by a timer. The host is kept at the front of the con-mike or guest list.
 */
package com.zennoria.meeting.call.helper;

import android.text.TextUtils;

import com.galvonex.log.Logger;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioConMikeModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioData;
import com.zennoria.meeting.call.ui.main.audio.data.AudioGuestModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioHandUpModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MeetingUserListManager extends WorkerThread {
    private static final String TAG = "g";
    /*用户数据分四个：连麦中，举手中，参会中，加载中（邀请发出去后必需等服务端确认后才能从 加载中 移除）*/
    private List<MeetingUserStatusModel> conMikeList = new ArrayList<>();
    private List<MeetingUserStatusModel> guestList = new ArrayList<>();
    private List<MeetingUserStatusModel> handUpList = new ArrayList<>();
    /**
     * Batches of invited users, keyed by invite time; the LinkedHashMap keeps the batches in
     * insertion order, so loading users are listed in the order they were invited.
     */
    private Map<Long, List<MeetingUserStatusModel>> loadingMap = new LinkedHashMap<>();
    /**
     * One expiry timer per loadingMap key. An entry is removed when its timer fires or when its
     * batch is emptied, and release disposes the timers still held.
     */
    private Map<Long, Disposable> loadingTimers = new HashMap<>();

    /**
     * Supplies isHost and isHostMode, which decide where the host sits in the lists.
     */
    private MeetingCtoModel meetingModel;

    //回调
    private ConMikeListener conMikeListener;
    private OnlineListener onlineListener;
    private AudioDataListener audioDataListener;

    //是否已添加了数据，所有接口数据被处理后，集中检查以下变量是否为true，决定是否触发回调
    //使用独立的变量，防止在队列中的数据因为额外情况发生回调
    private boolean conMikeChanged;
    /**
     * Covers the hand-up, guest and loading groups, because the online list and the guest audio
     * items are built from all three.
     */
    private boolean guestChanged;

    /**
     * The string is passed to WorkerThread as the name of the thread that runs the list work.
     */
    public MeetingUserListManager(MeetingCtoModel meetingModel) {
        super("mainDataThread");
        this.meetingModel = meetingModel;
    }

    /**
     * Receives a fresh copy of the con-mike list on each con-mike change.
     */
    public interface ConMikeListener {
        void onChanged(List<MeetingUserStatusModel> list);
    }

    /**
     * Receives hand-up, then guest, then loading users, with no con-mike users.
     */
    public interface OnlineListener {
        void onChanged(List<MeetingUserStatusModel> list);
    }

    /**
     * 三个列表
     **/
    public interface AudioDataListener {
        void onAudioData(MeetingAudioData audioData);
    }

    /**
     * Holds one snapshot for the audio UI. guestItems has the guests followed by the loading
     * users, so loading users show up as guests.
     */
    public static class MeetingAudioData {
        private List<AudioData> conMikeItems;
        private List<AudioData> handUpItems;
        private List<AudioData> guestItems;

        public MeetingAudioData(List<AudioData> conMikeItems, List<AudioData> handUpItems, List<AudioData> guestItems) {
            this.conMikeItems = conMikeItems;
            this.handUpItems = handUpItems;
            this.guestItems = guestItems;
        }

        public List<AudioData> getConMikeItems() {
            return conMikeItems;
        }

        public List<AudioData> getHandUpItems() {
            return handUpItems;
        }

        public List<AudioData> getGuestItems() {
            return guestItems;
        }

        /**
         * Sums the three groups; for example, 2 con-mike, 1 hand-up and 3 guest items give 6.
         */
        public int size() {
            return conMikeItems.size() + handUpItems.size() + guestItems.size();
        }
    }

    /**
     * Linear search that returns the first model whose user id matches, or null. TextUtils.equals
     * also counts two null ids as equal.
     */
    private MeetingUserStatusModel findByUserId(List<MeetingUserStatusModel> list, String userId) {
        for (MeetingUserStatusModel model : list) {
            if (TextUtils.equals(model.getUserId(), userId))
                return model;
        }
        return null;
    }

    /**
     * The flags are OR-ed, so a change flagged earlier stays set until dispatchNotify reads it and
     * clears it, and no scheduled change is lost.
     */
    private void scheduleNotify(boolean isConMikeChanged, boolean isGuestChanged) {
        this.conMikeChanged |= isConMikeChanged;
        this.guestChanged |= isGuestChanged;

        notifyChanged2(new EmptyCallback());
    }

    /**
     * Runs from onNotifyChanged with the accumulated flags, and builds every list from the current
     * contents rather than from the changes themselves.
     */
    private void dispatchNotify(boolean notifyConmike, boolean notifyGuest) {
        Logger.d(TAG, "realNotifyChanged: " + Thread.currentThread().getName() + " | " + notifyConmike + "|" + notifyGuest);

        // Sends a copy, so later changes to conMikeList do not show up in the list the listener
        // holds.
        if (notifyConmike && conMikeListener != null)
            conMikeListener.onChanged(new ArrayList<>(conMikeList));

        if (notifyGuest && onlineListener != null) {
            List<MeetingUserStatusModel> onlineList = new ArrayList<>();
            onlineList.addAll(handUpList);
            onlineList.addAll(guestList);
            onlineList.addAll(getLoadingUsers());
            onlineListener.onChanged(onlineList);
        }

        // The audio snapshot is rebuilt whole when either flag is set, so every notify gives it
        // all three groups.
        if (audioDataListener != null && (notifyConmike || notifyGuest)) {
            List<AudioData> conMikeItems = new ArrayList<>();
            for (MeetingUserStatusModel model : conMikeList) {
                conMikeItems.add(new AudioConMikeModel(model));
            }

            List<AudioData> handUpItems = new ArrayList<>();
            for (MeetingUserStatusModel model : handUpList) {
                handUpItems.add(new AudioHandUpModel(model));
            }

            List<AudioData> guestItems = new ArrayList<>();
            for (MeetingUserStatusModel model : guestList) {
                guestItems.add(new AudioGuestModel(model));
            }
            for (MeetingUserStatusModel model : getLoadingUsers()) {
                guestItems.add(new AudioGuestModel(model));
            }
            audioDataListener.onAudioData(new MeetingAudioData(conMikeItems, handUpItems, guestItems));
        }
        // The flags are cleared after the callbacks, so a change scheduled from now on is reported
        // by the next dispatch.
        conMikeChanged = false;
        guestChanged = false;
        setNotified();
    }

    /**
     * If a non-empty batch already exists for the key, the models join it and no new timer starts,
     * so the merged batch expires on the first batch's timer. Otherwise the list is stored and a
     * 30-second timer begins.
     */
    private void putLoading(long key, List<MeetingUserStatusModel> models) {
        Logger.d(TAG, "putLoading: " + key);
        List<MeetingUserStatusModel> loaingModels = loadingMap.get(key);
        if (loaingModels != null && !loaingModels.isEmpty()) {
            Logger.d(TAG, "putLoading: is exist");
            loaingModels.addAll(models);
            return;
        }
        loadingMap.put(key, models);

        // 30秒后仍未确认则移出加载中
        Disposable timerFlowable = Observable.just(key)
                .delay(30000L, TimeUnit.MILLISECONDS).observeOn(getScheduler()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long invitedAt) throws Exception {
                        // Drops the whole batch, including every member still in it. For example,
                        // if A and B are invited at key 1000 and only A is confirmed, B leaves the
                        // loading group when the timer fires.
                        Logger.d(TAG, "putLoading accept: " + invitedAt + " | thread = " + Thread.currentThread().getName());
                        loadingTimers.remove(invitedAt);
                        loadingMap.remove(invitedAt);
                        scheduleNotify(false, true);
                    }
                });
        loadingTimers.put(key, timerFlowable);
    }

    /**
     * Either argument may be null. Returns true if any batch lost a model, and every batch is
     * searched. A batch left empty has its timer disposed and is dropped, so
     * it cannot fire later.
     */
    private boolean removeFromLoading(List<MeetingUserStatusModel> updateModels, MeetingUserStatusModel updateModel) {
        boolean removed = false;
        Iterator<Map.Entry<Long, List<MeetingUserStatusModel>>> iterator = loadingMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, List<MeetingUserStatusModel>> entry = iterator.next();
            // && binds tighter than ||, so the list form is tried first, and the single model is
            // tried on a batch only when the list form removed nothing from it.
            if (updateModels != null && entry.getValue().removeAll(updateModels)
                    || updateModel != null && entry.getValue().remove(updateModel)) {
                if (entry.getValue().isEmpty()) {
                    Disposable timer = loadingTimers.get(entry.getKey());
                    if (timer != null) {
                        timer.dispose();
                        loadingTimers.remove(entry.getKey());
                    }
                    iterator.remove();
                }
                // Set for any removal, even when the batch still has members and keeps its timer.
                removed = true;
            }
        }
        return removed;
    }

    /**
     * The lists change only inside the consumer; this method just logs and hands the model to the
     * worker.
     */
    private void addConMike(MeetingUserStatusModel model) {
        Logger.d(TAG, "addConMike: " + model.toString());

        subscribeOnThread(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                boolean full;
                // The lookup uses the model's own equals, so a matching entry is replaced by the
                // new object rather than added a second time.
                int index = conMikeList.indexOf(model);
                if (index < 0) {
                    // A new con-mike user triggers a con-mike notify; the host goes to index 0 and
                    // any other user goes to the end.
                    full = true;
                    if (isHost(model))
                        conMikeList.add(0, model);
                    else
                        conMikeList.add(model);
                    Logger.d(TAG, "addConMike: index<0");
                } else {
                    MeetingUserStatusModel oldModel = conMikeList.get(index);
                    Logger.d(TAG, "addConMike: oldModel " + oldModel.toString());
                    // If the con-mike status matches the stored entry, the old object stays and no
                    // con-mike notify is requested.
                    if (oldModel.equalConMikeStatus(model)) {
                        Logger.d(TAG, "addConMike: same device");
                        full = false;
                    } else {
                        full = true;
                        conMikeList.set(index, model);
                        Logger.d(TAG, "addConMike: different device");
                    }
                }
                // Joining the con-mike group takes the user out of every other group; a guest-side
                // notify is requested only if one of those groups actually lost the user.
                boolean guestRemoved = guestList.remove(model);
                boolean handUpRemoved = handUpList.remove(model);
                boolean loadingRemoved = removeFromLoading(null, model);
                scheduleNotify(full, guestRemoved || handUpRemoved || loadingRemoved);
            }
        });
    }

    /**
     * Returns true when guestList changed. The host always goes to index 0. With insertFirst, any
     * other user goes right after a leading host, or to index 0 if there is none; without it, the
     * user goes to the end. For example, [H, A] with B and insertFirst gives [H, B, A].
     */
    private boolean insertGuest(MeetingUserStatusModel model, boolean insertFirst) {
        removeFromLoading(null, model);

        int index = guestList.indexOf(model);
        if (index < 0) {
            if (!isHost(model)) {//主持人始终在第一个
                if (!insertFirst) //后添加
                    guestList.add(model);
                else if (guestList.size() > 0 && isHost(guestList.get(0)))
                    guestList.add(1, model);
                else
                    guestList.add(0, model);
            } else {
                guestList.add(0, model);
            }
            return true;
        } else {
            // A user who is already a guest is replaced only when the guest status differs; their
            // position stays the same.
            if (guestList.get(index).equalGuestStatus(model)) {
                return false;
            } else {
                guestList.set(index, model);
                return true;
            }
        }
    }

    /**
     * Handles a status update for a user who is not on the mic.
     */
    private void removeConMike(MeetingUserStatusModel model) {
        Logger.d(TAG, "removeConMike: ");

        subscribeOnThread(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                boolean conMikeChanged;
                boolean guestChanged;

                boolean removed = conMikeList.remove(model);
                // Only a user who was really on the mic moves to the guest group, near the top.
                if (removed) {//从连麦移除后，插入参会列表顶部（主持人之后）
                    guestChanged = insertGuest(model, true);
                } else {
                    // A user who was not on the mic only has an existing guest entry refreshed; a
                    // user who is not a guest is not added.
                    guestChanged = updateGuestStatus(model);
                }
                conMikeChanged = removed;

                scheduleNotify(conMikeChanged, guestChanged);
            }
        });
    }

    /**
     * 获取正在加载的数据
     */
    private List<MeetingUserStatusModel> getLoadingUsers() {
        List<MeetingUserStatusModel> result = new ArrayList<>();
        if (!loadingMap.isEmpty()) {
            for (List<MeetingUserStatusModel> models : loadingMap.values()) {
                result.addAll(models);
            }
        }
        return result;
    }

    /**
     * Used by refreshAllOnline so the host is not also pulled to the front of the guests while
     * heading the con-mike list.
     */
    private boolean isHostAtConMikeTop() {
        return conMikeList.size() > 0 && isHost(conMikeList.get(0));
    }

    /**
     * Unlike insertGuest, this never adds a user; it returns true only when an existing guest
     * entry was replaced.
     */
    private boolean updateGuestStatus(MeetingUserStatusModel model) {
        removeFromLoading(null, model);

        int index = guestList.indexOf(model);
        if (index >= 0) {
            if (guestList.get(index).equalGuestStatus(model)) {
                return false;
            } else {
                guestList.set(index, model);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Moves the first host found to index 0 and returns true if the list contains a host, whether
     * or not it moved. For example, [A, H, B] becomes [H, A, B]; a list with no host gives false.
     */
    private boolean moveHostToFront(List<MeetingUserStatusModel> list) {
        for (int i = 0; i < list.size(); i++) {
            final MeetingUserStatusModel model = list.get(i);
            if (isHost(model)) {
                if (i == 0) {
                    return true;
                } else {
                    list.remove(i);
                    list.add(0, model);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isHost(MeetingUserStatusModel model) {
        return meetingModel.isHost(model.getUserId());
    }

    /**
     * 在线用户刷新用户
     */
    public void refreshAllOnline(List<MeetingUserStatusModel> updateModels, boolean insertFirst) {
        Logger.d(TAG, "refreshAllOnline: ");

        Consumer<List<MeetingUserStatusModel>> consumer = new Consumer<List<MeetingUserStatusModel>>() {

            @Override
            public void accept(List<MeetingUserStatusModel> models) throws Exception {
                // Snapshot users leave the loading group even if they are then dropped as con-mike
                // or hand-up users.
                removeFromLoading(models, null);
                models.removeAll(conMikeList);
                models.removeAll(handUpList);

                // When insertFirst is true the guest list is replaced by the snapshot; when it is
                // false only new users are appended. For example, guests [A, B] with snapshot [B,
                // C] give [B, C] in the first case and [A, B, C] in the second.
                if (insertFirst)
                    guestList.clear();
                else
                    models.removeAll(guestList);
                guestList.addAll(models);

                if (!meetingModel.isHostMode()) {//主持人必需永远在最上面
                    if (!isHostAtConMikeTop()) {
                        moveHostToFront(guestList);
                    }
                }
                scheduleNotify(false, true);
            }
        };
        // The list is copied, so the removeAll calls in the consumer do not change the caller's
        // list.
        subscribeOnThread(new ArrayList<>(updateModels), consumer);
    }

    /**
     * Reads conMikeList directly, not through the worker thread.
     */
    public MeetingUserStatusModel getConMikeByUserId(String userId) {
        MeetingUserStatusModel model = findByUserId(conMikeList, userId);
        return model;
    }

    public void setAudioDataListener(AudioDataListener audioDataListener) {
        this.audioDataListener = audioDataListener;
    }

    public void setConMikeListener(ConMikeListener conMikeListener) {
        this.conMikeListener = conMikeListener;
    }

    public void setOnlineListener(OnlineListener onlineListener) {
        this.onlineListener = onlineListener;
    }

    /**
     * 刷新主持人
     */
    public void updateHost() {
        Logger.d(TAG, "updateHost: ");
        Consumer<String> consumer = new Consumer<String>() {
            @Override
            public void accept(String hostId) throws Exception {
                // If the con-mike list has a host, only that list is reordered; otherwise the
                // guests are tried, and a guest notify is sent whether or not anything moved.
                if (moveHostToFront(conMikeList)) {
                    Logger.d(TAG, "updateHost accept: conMike");
                    scheduleNotify(true, false);
                } else {
                    moveHostToFront(guestList);
                    Logger.d(TAG, "updateHost accept: guest");
                    scheduleNotify(false, true);
                }
            }
        };
        subscribeOnThread("", consumer);
    }

    /**
     * Hand-up users are appended to the guests in hand-up order, which puts the newest first
     * because addHandUp inserts at index 0.
     */
    public void moveHandUpsToGuests() {
        Consumer<String> consumer = new Consumer<String>() {

            @Override
            public void accept(String s) throws Exception {
                guestList.addAll(handUpList);
                handUpList.clear();
                scheduleNotify(false, true);
            }
        };
        subscribeOnThread("", consumer);
    }

    /**
     * Unlike getAll, this leaves out loading users, and it reads the lists directly rather than
     * through the worker.
     */
    public int getOnlineCount() {
        int count = conMikeList.size() + handUpList.size() + guestList.size();
        return count;
    }

    /**
     * Picks the path by the model's con-mike flag: addConMike if it is set, removeConMike if not.
     */
    public void updateStatus(MeetingUserStatusModel model) {
        Logger.d(TAG, "updateStatus: ");
        if (model.isConMike())
            addConMike(model);
        else
            removeConMike(model);
    }

    /**
     * 添加举手用户到举手区
     */
    public void addHandUp(MeetingUserStatusModel model) {
        Logger.d(TAG, "addHandUp: ");

        subscribeOnThread(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                if (conMikeList.contains(model)) {
                    return;
                }
                if (handUpList.contains(model)) {
                    return;
                }

                handUpList.add(0, model);
                guestList.remove(model);
                removeFromLoading(null, model);
                scheduleNotify(false, true);
            }
        });
    }

    /**
     * Stamps each model with inviteTime and stores them as one loading batch under that key; a
     * second call with the same time joins the existing batch.
     */
    public void inviteUsers(List<MeetingUserStatusModel> updateModels, final long inviteTime) {
        Consumer<List<MeetingUserStatusModel>> consumer = new Consumer<List<MeetingUserStatusModel>>() {

            @Override
            public void accept(List<MeetingUserStatusModel> models) throws Exception {
                // Invited users already loading are removed from every batch that holds any of
                // them before being re-added under the new key.
                removeFromLoading(models, null);
                for (MeetingUserStatusModel model : models) {
                    model.setLocalInvite(inviteTime);
                }
                putLoading(inviteTime, models);
                scheduleNotify(false, true);
            }
        };
        subscribeOnThread(updateModels, consumer);
    }

    /**
     * 通过举手申请
     */
    public void acceptHandUp(MeetingUserStatusModel model) {
        subscribeOnThread(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                if (conMikeList.contains(model))
                    return;
                int index = handUpList.indexOf(model);
                if (index >= 0) {
                    handUpList.remove(index);
                    insertGuest(model, true);
                    scheduleNotify(false, true);
                }
            }
        });
    }

    /**
     * Appends a user to the guests unless they are on the mic or have a raised hand; a notify is
     * sent only when insertGuest reports a change.
     */
    public void addGuest(MeetingUserStatusModel model) {
        Logger.d(TAG, "addGuest: ");

        subscribeOnThread(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                if (conMikeList.contains(model))
                    return;
                if (handUpList.contains(model))
                    return;
                if (insertGuest(model, false))
                    scheduleNotify(false, true);
            }
        });
    }

    /**
     * Order is con-mike, hand-up, guest, then loading, matching the order the UI lists use.
     */
    public List<MeetingUserStatusModel> getAll() {
        List<MeetingUserStatusModel> list = new ArrayList<>();
        list.addAll(conMikeList);
        list.addAll(handUpList);
        list.addAll(guestList);
        list.addAll(getLoadingUsers());
        return list;
    }

    /**
     * Removes the user from every group; the con-mike and guest-side flags each track whether
     * their groups lost the user.
     */
    public void removeUser(MeetingUserStatusModel model) {
        Logger.d(TAG, "remove: ");

        subscribeOnThread(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                boolean conMikeChanged = conMikeList.remove(model);
                boolean guestChanged = handUpList.remove(model);
                guestChanged |= guestList.remove(model);
                guestChanged |= removeFromLoading(null, model);
                scheduleNotify(conMikeChanged, guestChanged);
            }
        });
    }

    /**
     * Replaces the con-mike list with the snapshot, host first, and removes those users from the
     * other groups. A con-mike notify is always requested.
     */
    public void refreshConMike(List<MeetingUserStatusModel> models) {
        Logger.d(TAG, "refreshConMike: ");

        Consumer<List<MeetingUserStatusModel>> consumer = new Consumer<List<MeetingUserStatusModel>>() {

            @Override
            public void accept(List<MeetingUserStatusModel> models) throws Exception {
                moveHostToFront(models);
                conMikeList.clear();
                conMikeList.addAll(models);
                boolean guestChanged = guestList.removeAll(models);
                guestChanged |= handUpList.removeAll(models);
                guestChanged |= removeFromLoading(models, null);
                scheduleNotify(true, guestChanged);
            }
        };
        subscribeOnThread(models, consumer);
    }

    public void refreshHandUps(List<MeetingUserStatusModel> models) {
        Consumer<List<MeetingUserStatusModel>> consumer = new Consumer<List<MeetingUserStatusModel>>() {
            @Override
            public void accept(List<MeetingUserStatusModel> models) throws Exception {
                // Snapshot users who are on the mic are dropped from the snapshot, and the flag
                // records that overlap; conMikeList itself is not changed here.
                boolean conMikeChanged = models.removeAll(conMikeList);
                guestList.removeAll(models);
                removeFromLoading(models, null);//移除正在预加载中的在handUp里的数据
                // The hand-up list is replaced by the remaining snapshot, after those users have
                // been taken out of the guest and loading groups.
                handUpList.clear();
                handUpList.addAll(models);
                scheduleNotify(conMikeChanged, true);
            }
        };
        subscribeOnThread(new ArrayList<>(models), consumer);
    }

    /**
     * Removes the given users from all four groups, con-mike included.
     */
    public void removeAllGuests(List<MeetingUserStatusModel> models) {
        Logger.d(TAG, "removeAllGuest: ");

        Consumer<List<MeetingUserStatusModel>> consumer = new Consumer<List<MeetingUserStatusModel>>() {
            @Override
            public void accept(List<MeetingUserStatusModel> models) throws Exception {
                boolean conMikeChanged = conMikeList.removeAll(models);
                boolean guestChanged = guestList.removeAll(models);
                guestChanged |= handUpList.removeAll(models);
                guestChanged |= removeFromLoading(models, null);

                scheduleNotify(conMikeChanged, guestChanged);
            }
        };
        subscribeOnThread(models, consumer);
    }

    /**
     * 将指定用户从连麦中填充数据返回
     */
    public MeetingUserStatusModel fillConMikeStatus(MeetingUserStatusModel tempModel) {
        int index = conMikeList.indexOf(tempModel);
        if (index >= 0) {
            MeetingUserStatusModel model = conMikeList.get(index);
            tempModel.setCameraStatus(model.getCameraStatus());
            tempModel.setMikeStatus(model.getMikeStatus());
            tempModel.setConMikeStatus(model.getConMikeStatus());
        } else {
            tempModel.setCameraStatus(0);
            tempModel.setMikeStatus(0);
            tempModel.setConMikeStatus(0);
        }
        return tempModel;
    }


    /**
     * Dispatches with whatever flags have built up since the last dispatch; isBusy is only passed
     * on to the superclass.
     */
    @Override
    protected void onNotifyChanged(boolean isBusy) {
        super.onNotifyChanged(isBusy);
        dispatchNotify(conMikeChanged, guestChanged);
    }

    @Override
    public void release() {
        for (Disposable flowable : loadingTimers.values()) {
            if (!flowable.isDisposed())
                flowable.dispose();
        }
        loadingTimers.clear();
        super.release();
    }
}
