/*
 * Connects this app to an IM sync engine, keeps the local inner and external group lists up to
 * date, and falls back to HTTP polling when the long link times out. `init` builds the handler,
 * push dispatcher and group-list saver and registers every listener; `pushListener`, `msgCache`
 * and `mainHandler` are assigned only there, so the fetch callbacks, `cancelAll`, `setForeground`
 * and synthesized pushes rely on `init` having run. Group lists come in full (paged, guarded by
 * the `innerFetching`/`extFetching` flags) or incrementally. After an incremental fetch the
 * changed groups get their newest messages prefetched. Receiving status is reported to
 * `MarsServiceProxy` with code 201 for group lists and codes 10 or 110 for polling; `IMError`
 * events with type 201 trigger catch-up of pending message changes.
 */
package com.galvonex.im.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.dao.MsgSliceDao;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.event.ScreenUtils;
import com.melvenix.android.service.GroupSyncManager;
import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.ui.push.PushRegistrar;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.message.EnterpriseUnCountRequestLite;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.common.util.DateUtils;
import com.galvonex.contact2.MessageListResult;
import com.galvonex.im.MessageChangeHelper;
import com.galvonex.im.fetch.FetchMsgManager;
import com.galvonex.im.fetch.ResultCallback2;
import com.galvonex.im.msgslice.MsgSlice;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.imsdk.util.MsgChgTimestamps;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.core.ConnectOptions;
import com.galvonex.imsdk.core.IMError;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.core.impl.ServiceIMClient;
import com.galvonex.imsdk.core.impl.YunIMMars;
import com.galvonex.imsdk.entity.GroupInfo;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.PushListener;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.service.MarsConfig;
import com.galvonex.imsdk.request.BaseIncGroupListRequest;
import com.galvonex.imsdk.request.EventMsgListRequest;
import com.galvonex.imsdk.request.IncExtGroupListRequest;
import com.galvonex.imsdk.request.IncInnerGroupListRequest;
import com.galvonex.imsdk.request.MsgSyncResult;
import com.galvonex.imsdk.request.PreFetchMsgRequest;
import com.galvonex.imsdk.result.GroupListResult;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.imsdk.service.ConnectionListener;
import com.galvonex.imsdk.sync.mars.MarsQuerySender;
import com.galvonex.imsdk.sync.push.PushGroupListFetcher;
import com.galvonex.log.Logger;
import com.galvonex.log.XlogManager;
import com.galvonex.log.XlogRecord;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.okhttp.NetworkConfig;
import com.galvonex.utils.BadgeShortcutHelper;
import com.galvonex.utils.RxThreads;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through `getInstance`. Its constructor does no work, so every
 * dependency is created later by `init`.
 */
public class ImClientManager {

    private static volatile ImClientManager instance = null;

    /**
     * Receives real pushes through `addMessageListener` and also the synthesized pushes that
     * `pollOnce` builds through `fakeOnPush`.
     */
    private CmdDispatcher pushListener;
    private Handler mainHandler;
    /**
     * Stores fetched group lists and their last fetch time. Both callback classes write to it, so
     * a callback that runs before `init` would find it null.
     */
    private GroupListSaver msgCache;
    /**
     * True while a full inner group fetch is in flight. It is cleared on an eid mismatch, on
     * failure, after the last page, or when the connection listener reports state 1.
     */
    public AtomicBoolean innerFetching = new AtomicBoolean(false);
    /**
     * Same guard as `innerFetching` but for external groups. While a page reports more data the
     * flag stays true, so no second full fetch can start.
     */
    private AtomicBoolean extFetching = new AtomicBoolean(false);

    /**
     * Static, so the throttle in `pollOnce` is shared process-wide. It starts at 0, which lets the
     * first poll always pass the 3000 ms check.
     */
    private static long lastPollTime = 0L;

    /**
     * Private so the only instance comes from `getInstance`.
     */
    private ImClientManager() {

    }

    /**
     * Hands the converted response to `GroupSyncManager`. Full fetches pass `useNotifyThread` true
     * and incremental fetches pass false.
     */
    private void handleGroupInfo(GroupInfoResponse response, boolean useNotifyThread, boolean isExt){
        GroupSyncManager.getInstance().handleGroupInfo(response, useNotifyThread, isExt);
    }

    /**
     * The instance is created lazily with double-checked locking. The field is volatile.
     */
    public static ImClientManager getInstance() {
        if (instance == null) {
            synchronized (ImClientManager.class) {
                // The second check stops two threads that both passed the unlocked check from
                // creating two instances.
                if (instance == null) {
        instance = new ImClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Lists the seven command keys, each with an empty value, that `query` sends in a single
     * `sendQueries` call.
     */
    private Map<String, String> buildQueryMap() {
        Map<String, String> map = new HashMap<>();
        map.put("message", "");
        map.put("messageRead", "");
        map.put("exitGroup", "");
        map.put("addressbook", "");
        map.put("mCloudParam", "");
        map.put("appSub", "");
        map.put("extSystemMsg", "");
        return map;
    }

    /**
     * Returns early unless this is the main process and a user is logged in. It then registers a
     * fresh `ConnectOptions` as an engine listener and logs in, and `login` repeats the same two
     * checks.
     */
    private void connectInternal() {
        Logger.info("yzj-im", "IMClient connect, method start");
        if (!MelvenixApplication.isMainProcess()) {
            Logger.info("yzj-im", "IMClient connect, not main process, return");
            return;
        }
        if (!AccountCheck.isLoggedIn()) {
            Logger.info("yzj-im", "IMClient connect, not logged in, return");
            return;
        }
        // Each call builds a new config, and `login` builds another one, so the token and host are
        // read fresh each time.
        SyncEngine.getInstance().addListener(buildClientConfig());
        login();
    }

    /**
     * Combines the current open token, host, user agent and the Mars config chosen by server type.
     * Both `addListener` and `login` use it.
     */
    private ConnectOptions buildClientConfig() {
        ConnectOptions config = new ConnectOptions();
        config.setOpenToken(EmpAccountManager.getInstance().getOpenToken());
        config.setHost(AppConfig.host);
        config.setUserAgent(NetworkConfig.getUserAgent());
        config.setMarsConfig(createMarsService());
        return config;
    }

    /**
     * The public key of the Mars server the current server type selects.
     */
    public String getMarsPublicKey() {
        // Builds a new Mars config on every call, so the key follows the server type in effect
        // right now.
        return createMarsService().getPublicKey();
    }

    /**
     * Maps the stored server type to a Mars config: 0 gives `MarsServerConfig`, 2
     * `PrivateServerConfig`, 8 `EntryServerConfig`, 4 `DevTestServerConfig`, and any other value,
     * for example 3, falls to `IpServerConfig`.
     */
    private MarsConfig createMarsService() {
        if (AppPrefs.getServerType() == 0) {
            return new MarsServerConfig();
        } else if (2 == AppPrefs.getServerType()) {
            return new PrivateServerConfig();
        } else if (8 == AppPrefs.getServerType()) {
            return new EntryServerConfig();
        } else if (4 == AppPrefs.getServerType()) {
            return new DevTestServerConfig();
        } else {
            return new IpServerConfig();
        }
    }

    // 内部群组拉取完成后的回调，目前不做处理
    private void onIncFetchDone() {

    }

    /**
     * Chooses a full or an incremental fetch. An empty eid clears the matching init flag first,
     * which forces a full fetch. For example, isExt true with eid "" clears the external init flag
     * and, if no external fetch is running, calls `fetchAllExtGroups`. A second such call made
     * before the callback clears the flag does nothing.
     */
    private void fetchGroupList(boolean isExt, String eid, boolean notifyUi) {
        // The current user's open eid. Both callbacks later compare the result's eid with it.
        String openEid = Me.get().open_eid;
        if (isExt) { // 外部群组
            if (TextUtils.isEmpty(eid)) {
                UserPrefs.setInitExtGroup(false);
            }
            if (TextUtils.isEmpty(eid) || !UserPrefs.isInitExtGroup()) { // 全量，加锁
                // The flag is set before the request and stays true until `FullFetchCallback`
                // clears it, which keeps overlapping full fetches of the same kind from starting.
                if (!extFetching.get()) {
                    extFetching.set(true);
                    SyncEngine.getInstance().getChatManager().fetchAllExtGroups(openEid, new FullFetchCallback(true, notifyUi));
                }
            } else { // 增量，不加锁
                // Incremental fetches set no flag, so several can run at once.
                SyncEngine.getInstance().getChatManager().fetchUpdatedExtGroups(openEid, eid, new IncFetchCallback(true, notifyUi));
            }
        } else { // 内部群组
            if (TextUtils.isEmpty(eid)) {
                UserPrefs.setInitGroup(false);
            }
            if (TextUtils.isEmpty(eid) || !UserPrefs.isInitGroup()) { // 全量，加锁
                if (!innerFetching.get()) {
                    innerFetching.set(true);
                    SyncEngine.getInstance().getChatManager().fetchAllInnerGroups(openEid, new FullFetchCallback(false, notifyUi));
                }
            } else { // 增量，不加锁
                // Inner counterpart of the incremental branch above, also without a flag.
                SyncEngine.getInstance().getChatManager().fetchUpdatedInnerGroups(openEid, eid, new IncFetchCallback(false, notifyUi));
            }
        }
    }

    /**
     * Feeds a command and its JSON text into the same dispatcher that receives real pushes, so
     * polled updates follow the push handling path.
     */
    private void fakeOnPush(String cmd, String msg) {
        Logger.info("yzj-im", "IMClient fakeOnPush, cmd = " + cmd + ", message = " + msg);
        pushListener.onPushMessage(cmd, msg);
    }

    /**
     * For each group except the one currently open, works out an anchor message from the latest
     * stored slice. It skips groups whose `updateFlag` already equals that anchor and otherwise
     * fetches newer messages, either by HTTP (20 at a time) or through the SDK.
     */
    private void preFetchMessages(List<Group> groups) {
        // The whole prefetch is gated on this startup feature flag.
        if (!StartupSettings.isFeatureReady()) {
            return;
        }
        if (groups == null) {
            return;
        }
        for (final Group group : groups) {
            if (group == null) {
                continue;
            }
            // 当前打开的群不预拉
            if (TextUtils.isEmpty(GroupSyncManager.getInstance().getCurrentGroupId()) || !TextUtils.equals(GroupSyncManager.getInstance().getCurrentGroupId(), group.groupId)) {
                MsgSlice latestMsgSlice = MsgSliceDao.getLatestSlice(group.groupId);
                final String targetMsgId;
                if (latestMsgSlice != null) {
                    // The target message is the slice's end when its begin time sorts before
                    // its end time, otherwise its start. The comparison is lexicographic on the
                    // time strings.
                    if (latestMsgSlice.beginMsgTime.compareTo(latestMsgSlice.endMsgTime) < 0) {
                        targetMsgId = latestMsgSlice.endMsgId;
                    } else {
                        targetMsgId = latestMsgSlice.beginMsgId;
                    }
                } else {
                    // With no stored slice the anchor is null. A group whose `updateFlag` is also
                    // null is then skipped, because `TextUtils.equals(null, null)` is true.
                    targetMsgId = null;
                }
                // A matching `updateFlag` means the newest stored message is already the group's
                // marker, so no request is made.
                if (TextUtils.equals(group.updateFlag, targetMsgId)) {
                    continue;
                }

                // Copied into finals so the anonymous `Runnable` and callback can capture them.
                final String groupId = group.groupId;
                final int groupType = group.groupType;
                // The team preference picks the HTTP path. Otherwise the SDK's `prefetchMessages`
                // is used.
                if (TeamPrefs.isFeatureAlwaysOn()) {
                    // `performRequest` blocks, so the HTTP path runs on the prefetch executor
                    // instead of the calling thread.
                    IMExecutors.getPrefetchMsgExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            String preFetchUrl = AppConfig.host + "/";
                            PreFetchMsgRequest request = new PreFetchMsgRequest(preFetchUrl, null);
                            request.setType("newest");
                            // Asks for up to 20 of the newest messages relative to the anchor.
                            request.setParams(groupId, targetMsgId, 20);
                            Response response1 = NetworkManager.getInstance().performRequest(request);
                            NetworkManager.logResponse(request, response1);
                            if (response1.isSuccess()) {
                                Response<MessageListResult> response2 = SendMsgConverter.buildResponse((String) response1.getResult(), true);
                                if (response2.getResult().messageList.size() > 0) {
                                    Logger.info("yzj-im", "IMClient preFetch success, count = " + response2.getResult().messageList.size() + ", groupId = " + groupId);
                                    String messageId = targetMsgId;
                                    // When the server has more than it returned, event messages
                                    // after the anchor are fetched separately, and the page is
                                    // cached with an empty message id instead of the anchor.
                                    if (response2.getResult().hasMore) {
                                        compensateEventMsg(groupId, targetMsgId);
                                        messageId = "";
                                    }
                                    // Cached as type "newest", whereas the SDK path below caches
                                    // as "new" with the anchor id.
                                    Cache.cacheMessages(groupId, "newest", messageId, response2.getResult().messageList, "msg_list");
                                    // 单聊消息已读
                                    if (groupType == Group.SINGLE_GROUP) {
                                        // For single chats the fetched messages are also marked
                                        // read.
                                        FetchMsgManager.markMessagesRead(groupId, response2.getResult().msgs);
                                    }
                                } else {
                                    Logger.info("yzj-im", "IMClient preFetch success, count = 0, groupId = " + groupId);
                                }
                            } else {
                                Logger.info("yzj-im", "IMClient preFetch fail, groupId = " + groupId);
                            }
                        }
                    });
                } else {
                    SyncEngine.getInstance().getGroupManager().prefetchMessages(groupId, targetMsgId, new Callback2<com.galvonex.imsdk.result.MessageListResult<YunMessage>>() {

                        @Override
                        public void onResult(com.galvonex.imsdk.result.MessageListResult<YunMessage> result) {
                            try {
                                // The whole conversion is in a try block, so an exception from the
                                // result is printed rather than thrown into the SDK's callback.
                                Response<MessageListResult> response = SendMsgConverter.toMessageListResponse(result, true);
                                if (response.isSuccess()) {
                                    int count = 0;
                                    // `count` stays 0 when the message list is missing, so the log
                                    // line below still prints.
                                    try {
                                        count = response.getResult().messageList.size();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logger.info("yzj-im", "IMClient preFetch success, count = " + count + ", groupId = " + groupId);
                                    // Caching happens only when the list is non-null and
                                    // non-empty.
                                    if (response.getResult().messageList != null && response.getResult().messageList.size() > 0) {
                                        Cache.cacheMessages(groupId, "new", targetMsgId, response.getResult().messageList, "msg_list");
                                        // 单聊消息已读
                                        if (groupType == Group.SINGLE_GROUP) {
                                            FetchMsgManager.markMessagesRead(groupId, response.getResult().msgs);
                                        }
                                    }
                                } else {
                                    Logger.info("yzj-im", "IMClient preFetch fail, groupId = " + groupId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns false when the `ConnectivityManager` or the active network info is null.
     */
    private static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) MelvenixApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnected();
            }
        }
        return false;
    }

    /**
     * Handles each page of a full group fetch on a per-kind executor. The fetching flag is
     * released on every early exit and after the last page.
     */
    class FullFetchCallback implements Callback2<GroupListResult<GroupInfo>> {

        boolean isExt;
        boolean notifyUi;

        public FullFetchCallback(boolean isExt, boolean notifyUi) {
            this.isExt = isExt;
            this.notifyUi = notifyUi;
        }

        /**
         * Steps: check the eid, convert the result, save the fetch time and groups, finish up on
         * the last page, refresh the badge and screen event, then pass the response to
         * `GroupSyncManager` if the eid still matches.
         */
        private void handleFullFetch(GroupListResult<GroupInfo> result) { // 子线程
            // A result for a different eid than the current user's is dropped, and the flag is
            // released so a new full fetch can start.
            if (!TextUtils.equals(result.getEid(), Me.get().open_eid)) {
                (isExt ? ImClientManager.this.extFetching : ImClientManager.this.innerFetching).set(false);
                Logger.info("yzj-im", "FullFetchCbk onCallBack, eid no match, return");
                return;
            }

            GroupInfoResponse response = SendMsgConverter.toGroupListResult(isExt, result);
            // -1 is logged when the groups are null or conversion fails.
            int count = -1;
            try {
                count = response.getGroups().size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info("yzj-im", "FullFetchCbk onCallBack, resp.count = " + count + ", isExt = " + isExt);

            // On failure the flag is released, and the error is reported with code 201, where 1
            // means external and 0 means inner.
            if (!response.isOk()) {
                Logger.debug("NewMsgFragment", "GroupLis失败，原因：" + response.getError());
                (isExt ? ImClientManager.this.extFetching : ImClientManager.this.innerFetching).set(false);
                MarsServiceProxy.getInstance().tryUpdateReceivingStatus(isExt ? 1 : 0, 201, response.getError(), null, null);
                return;
            }

            // The update time and more flag are saved before the groups on every page, not only
            // the last.
            ImClientManager.this.msgCache.saveLastFetchTime(isExt, response.getUpdateTime(), response.isMore());
            ImClientManager.this.msgCache.saveGroupList(isExt, response.getGroups(), result.getEid());
            // Only the last page recomputes unread counts, syncs robots, releases the flag and
            // reports success without an error.
            if (!response.isMore()) {
                MsgUnreadCacheItem.updateGroupLastMsgUnreadCount(MsgUnreadCacheItem.getGroupIds(isExt));

                GroupRobotCache.syncRobotsFromServer(isExt);

                if (!isExt) {
                    ImClientManager.this.onIncFetchDone();
                }
                (isExt ? ImClientManager.this.extFetching : ImClientManager.this.innerFetching).set(false);
                MarsServiceProxy.getInstance().tryUpdateReceivingStatus(isExt ? 1 : 0, 201, null, null, null);
            }

            // The launcher badge is refreshed on every page from the total stored unread count.
            Context context = MelvenixApplication.getContext();
            int totalUnreadCount = new XTMessageDataHelper(context).getTotalUnreadCount();
            BadgeShortcutHelper.updateBadge(context, totalUnreadCount);

            // Posts a `ScreenUtils` event on the app bus after each page.
            ScreenUtils su = new ScreenUtils();
            BusProvider.post(su);

            // 再次校验eid，不匹配则不invokeUI
            if (TextUtils.equals(Me.get().open_eid, result.getEid())) {
                // The eid is checked again because it may have changed while this page was being
                // saved.
                handleGroupInfo(response, true, isExt);
            } else {
                Logger.info("yzj-im", "FullFetchCbk onCallBack, invokeUI前判断eid发现不匹配，略过invokeUI");
            }
        }

        /**
         * Runs `handleFullFetch` on the executor for its kind, so external and inner full fetches
         * are processed on separate executors and the caller is not blocked.
         */
        public void dispatchAsync(final GroupListResult<GroupInfo> result) {
            // 按内外部群组切到对应的线程处理
            (isExt ? IMExecutors.getFullExtGroupExecutor() : IMExecutors.getFullInnerGroupExecutor()).execute(new Runnable() {

                @Override
                public void run() {
                    handleFullFetch(result);
                }
            });
        }

        @Override
        public void onResult(GroupListResult<GroupInfo> result) {
            dispatchAsync(result);
        }

    }

    /**
     * Handles an incremental group list synchronously on the calling thread. `getGroupListSync`
     * also calls it directly with HTTP results.
     */
    class IncFetchCallback implements Callback2<GroupListResult<GroupInfo>> {

        boolean isExt;
        boolean notifyUi;

        public IncFetchCallback(boolean isExt, boolean notifyUi) {
            this.isExt = isExt;
            this.notifyUi = notifyUi;
        }

        public void onIncFetch(GroupListResult<GroupInfo> result) {
            handleIncFetch(result);
        }

        @Override
        public void onResult(GroupListResult<GroupInfo> result) {
            onIncFetch(result);
        }

        /**
         * Steps: check the eid, save the groups and update time, seed the exit-group times, update
         * unread counts, notifications and change timestamps for each group, then sync robots, the
         * badge and the UI, and prefetch messages.
         */
        public void handleIncFetch(GroupListResult<GroupInfo> result) {
            // There is no fetching flag here, so an early return needs no cleanup.
            if (result == null || !TextUtils.equals(Me.get().open_eid, result.getEid())) {
                Logger.info("yzj-im", (result == null ? "IncFetchCbk onCallBack, result is null, return!" : "IncFetchCbk onCallBack, eid don't match, return!"));

                return;
            }

            Context context = MelvenixApplication.getContext();
            GroupInfoResponse response = SendMsgConverter.toGroupListResult(isExt, result);

            int count = -1;
            try {
                count = response.getGroups().size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info("yzj-im", "IncFetchCbk onCallBack, resp.count = " + count + ", isExt = " + isExt);

            // Groups are saved even when the response carries none, in the form the saver
            // receives.
            ImClientManager.this.msgCache.saveGroupList(isExt, response.getGroups(), result.getEid());
            if (isExt || TextUtils.equals(Me.get().open_eid, result.getEid())) { // 外部群组或eid匹配
                // 只有当附带群组列表时，才把updateTime更新
                if (response.getGroups() != null && response.getGroups().size() > 0) {
                    ImClientManager.this.msgCache.updateLastFetchTime(isExt, response.getUpdateTime());
                }
            }

            // The exit-group update time is seeded only when it is still empty, so only the first
            // incremental response sets it.
            if (isExt) { // 外部群组
                if (TextUtils.isEmpty(UserPrefs.getExitExtGroupsLastUpdateTime())) {
                    UserPrefs.saveExitExtGroupsLastUpdateTime(response.getUpdateTime());
                }
            } else {
                if (TextUtils.isEmpty(UserPrefs.getExitGroupsLastUpdateTime())) {
                    UserPrefs.saveExitGroupsLastUpdateTime(response.getUpdateTime());
                }
            }

            // The per-group updates run only when there are groups and the eid still matches.
            if (response.getGroups() != null && response.getGroups().size() > 0 && TextUtils.equals(Me.get().open_eid, result.getEid())) {
                // One helper instance is reused for the whole loop.
                XTMessageDataHelper xtMessageDataHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null);
                for (int i = 0; i < response.getGroups().size(); i++) {
                    Group group = response.getGroups().get(i);
                    if (!TextUtils.isEmpty(group.groupId)) {
                        // 单聊更新未读数
                        if (group.groupType == Group.SINGLE_GROUP) {
                            // Single-chat unread counts are recomputed from the cache up to the
                            // group's last message id. `Math.max` clamps a negative result, such
                            // as -1, to 0.
                            int msgUnreadCount = MsgUnreadCacheItem.queryMsgUnreadCountByMsgId(group.groupId, group.lastMsgId);
                            xtMessageDataHelper.updateLastUnReadCount(group.groupId, Math.max(0, msgUnreadCount));
                        }
                        // A group with no unread messages has its notification cancelled, with the
                        // id derived from the group id by `PushRegistrar.hashToId`.
                        if (group.unreadCount == 0) {
                            int notifyId = PushRegistrar.hashToId(group.groupId);
                            NotifyManager.getInstance().cancelNotification(notifyId);
                        }
                        // The server's change time is saved as the remote one. When it is newer than
                        // the changes applied locally, the group is marked as having pending
                        // changes.
                        if (group.msgChgUpdateTime > 0L) {
                            MsgChgTimestamps.setRemoteMsgChgTs(context, group.groupId, group.msgChgUpdateTime);
                            if (group.msgChgUpdateTime > MsgChgTimestamps.getLocalMsgChgTs(context, group.groupId)) {
                                MsgChgTimestamps.addPendingChgGroup(context, group.groupId);
                            }
                        }
                    }
                }
            }
            // Only inner fetches call the completion hook, which is currently empty.
            if (!isExt) {
                ImClientManager.this.onIncFetchDone();
            }

            // Unlike the full fetch, robots are synced after every incremental response.
            GroupRobotCache.syncRobotsFromServer(isExt);

            int totalUnreadCount = new XTMessageDataHelper(context).getTotalUnreadCount();
            BadgeShortcutHelper.updateBadge(context, totalUnreadCount);

            ScreenUtils su = new ScreenUtils();
            BusProvider.post(su);

            // 再次校验eid，不匹配则不invokeUI
            if (TextUtils.equals(Me.get().open_eid, result.getEid())) {
                // Passes `useNotifyThread` false, then prefetches messages for the groups in this
                // response only.
                handleGroupInfo(response, false, isExt);

                preFetchMessages(response.getGroups());
            } else {
                Logger.info("yzj-im", "IncFetchCbk onCallBack, invokeUI then preFetch前判断eid发现不匹配，略过");
            }
        }
    }


    /**
     * Converts the item to the SDK message type and forwards the SDK result unchanged.
     */
    public void sendMessage(SendMessageItem sendItem, final ResultCallback2<SendResult> resultCallback) {
        SyncEngine.getInstance().getFileManager().sendMessage(SendMsgConverter.toYunMessage(sendItem), new Callback2<SendResult>() {

            @Override
            public void onResult(SendResult result) {
                resultCallback.onResult(result);
            }
        });
    }

    /**
     * Passes the paging arguments straight to the SDK. Results are converted with the flag false,
     * whereas prefetch uses true.
     */
    public void fetchHistoryMessages(String groupId, String lastMsgId, int direction, String sendAction, String flag, int num, final ResultCallback2<Response<MessageListResult>> resultCallback) {
        SyncEngine.getInstance().getGroupManager().fetchMessages(groupId, lastMsgId, direction, sendAction, flag, num, new Callback2<com.galvonex.imsdk.result.MessageListResult<YunMessage>>() {

            @Override
            public void onResult(com.galvonex.imsdk.result.MessageListResult<YunMessage> result) {
                resultCallback.onResult(SendMsgConverter.toMessageListResponse(result, false));
            }

        });
    }

    /**
     * Calls the SDK's `markRead` with the group, partner and last message id, and hands the
     * boolean result to the caller's callback.
     */
    public void checkMsgUpdate(String groupId, String partnerId, String lastMsgId, Callback2<Boolean> callback2) {
        SyncEngine.getInstance().getGroupManager().markRead(groupId, partnerId, lastMsgId, callback2);
    }

    /**
     * Fetches incremental group lists synchronously over HTTP in pages of 200, sends each page
     * through `IncFetchCallback`, reports status for each page, and recurses while the server
     * reports more.
     */
    public void getGroupListSync(boolean isExt, String eid, String updateTime, String maxUpdateTime, String requestId) {
        String preFetchUrl = AppConfig.host + "/";
        BaseIncGroupListRequest request;
        if (isExt) {
            request = new IncExtGroupListRequest(preFetchUrl, null);
        } else {
            request = new IncInnerGroupListRequest(preFetchUrl, null);
        }
        // Only the first page carries the request id, because the recursive call passes null.
        if (!TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        request.setLastUpdateTime(updateTime);
        request.setCount(200);
        Response response1 = NetworkManager.getInstance().performRequest(request);
        NetworkManager.logResponse(request, response1);

        String errorMsg = null;
        if (response1 != null && response1.isSuccess() && response1.getResult() != null) {
            MsgSyncResult response = null;
            MsgSyncResult parser = new MsgSyncResult();
            try {
                // A parse failure leaves `response` null, which falls through to the error report.
                response = parser.parseJson((String) response1.getResult());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response != null) {
                GroupListResult<GroupInfo> groupList = PushGroupListFetcher.toGroupListResult(Response.success(response));
                if (groupList.getData() != null) {
                    Logger.info("yzj-im", "IMClient getGroupListSync succ, groupList = " + Arrays.toString((groupList.getData().toArray())) + ", updateTime = " + groupList.getUpdateTime());
                }
                // Stamps the caller's eid on the result so that `handleIncFetch`'s eid check
                // compares it with the current user.
                groupList.setEid(eid);
                if (!groupList.isHasMore()) {
                    String fetchUpdateTime = groupList.getUpdateTime();
                    // On the last page an update time that sorts after `maxUpdateTime` (a string
                    // comparison) is capped to `maxUpdateTime`. `maxUpdateTime` must therefore be
                    // non-null whenever that time is non-empty.
                    if (!TextUtils.isEmpty(fetchUpdateTime) && maxUpdateTime.compareTo(fetchUpdateTime) < 0) {
                        groupList.setUpdateTime(maxUpdateTime);
                    }
                    Logger.info("yzj-im", "IMClient getGroupListSync succ, updateTime to save = " + groupList.getUpdateTime());
                }

                // A new callback with notifyUi false is used only to reuse the incremental
                // handling.
                IncFetchCallback callback = new IncFetchCallback(isExt, false);
                callback.handleIncFetch(groupList);

                // Success is reported for each page, using 1 for external and 0 for inner.
                MarsServiceProxy.getInstance().tryUpdateReceivingStatus(isExt ? 1 : 0, 201, null, requestId, null);
                if (groupList.isHasMore()) {
                    // The next page starts from this page's update time. The recursion depth grows
                    // by one per page.
                    getGroupListSync(isExt, eid, groupList.getUpdateTime(), maxUpdateTime, null);
                }
                // Returning here skips the error report at the end.
                return;
            }
            // A body that cannot be parsed is reported with an error.
            errorMsg = new NetworkException().getErrorMessage();
        } else {
            // Prefers the response's own error message. Otherwise it falls back to the default
            // `NetworkException` message.
            if (response1 != null && response1.getError() != null && !TextUtils.isEmpty(response1.getError().getErrorMessage())) {
                errorMsg = response1.getError().getErrorMessage();
            } else {
                errorMsg = new NetworkException().getErrorMessage();
            }
        }
        MarsServiceProxy.getInstance().tryUpdateReceivingStatus(isExt ? 1 : 0, 201, errorMsg, requestId, null);
    }

    /**
     * Logs in only from the main process with a logged-in account, building a fresh config each
     * time.
     */
    public void login() {
        if (!MelvenixApplication.isMainProcess()) {
            Logger.info("yzj-im", "IMClient login, not main process, return");
            return;
        }
        if (!AccountCheck.isLoggedIn()) {
            Logger.info("yzj-im", "IMClient login, not logged in, return");
            return;
        }
        SyncEngine.getInstance().login(buildClientConfig());
    }

    public void reconnectMars() {
        // Only the `YunIMMars` engine is disconnected. Any other engine type is left alone, and
        // this method issues no connect.
        if (SyncEngine.getInstance() instanceof YunIMMars) {
            ((YunIMMars) SyncEngine.getInstance()).disconnect();
        }
    }

    /**
     * Fetches event messages after `lastMsgId` asynchronously and caches them on the DB executor.
     * When the server has more, it recurses from the last returned message id. It does nothing
     * when either argument is empty.
     */
    public void compensateEventMsg(final String groupId, String lastMsgId) {
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(lastMsgId)) {
            NetworkManager.getInstance().enqueue(new EventMsgListRequest(groupId, lastMsgId, new Response.ResponseCallback<String>() {
                @Override
                protected void onSuccess(final String data) {
                    final Response<MessageListResult> response = SendMsgConverter.buildResponse(data, false);
                    Logger.info("yzj-im", "IMClient compensateEventMsg success, count = " + response.getResult().messageList.size());
                    if (response.getResult().messageList.size() > 0) {
                        IMExecutors.getDbExecutor().execute(new Runnable() {

                            @Override
                            public void run() {
                                // Cached with empty type and anchor, under the tag
                                // "compensate_event_msg_list".
                                Cache.cacheMessages(groupId, "", "", response.getResult().messageList, "compensate_event_msg_list");
                            }
                        });
                        if (response.getResult().hasMore) {
                            // The last message of this batch becomes the anchor for the next
                            // request.
                            RecMessageItem recItem = response.getResult().messageList.get(response.getResult().messageList.size() - 1);
                            if (recItem != null && !TextUtils.isEmpty(recItem.msgId)) {
                                compensateEventMsg(groupId, recItem.msgId);
                            }
                        }
                    }
                }

                @Override
                protected void onError(NetworkException error) {

                }

            }));
        }
    }

    /**
     * Forwards to the dispatcher, so it requires `init` to have run.
     */
    public void cancelAll() {
        pushListener.cancelAll();
    }

    /**
     * Cancels the engine's own tasks, not the dispatcher's.
     */
    public void clearTask() {
        SyncEngine.getInstance().cancelAll();
    }

    public void connect() {
        connectInternal();
    }

    /**
     * Only marks the engine as logged out, and only from the main process.
     */
    public void disconnect() {
        if (!MelvenixApplication.isMainProcess()) {
            return;
        }
        SyncEngine.getInstance().setLogout(true);
    }

    /**
     * Deletes the given groups off the caller's thread. The single dummy item that is emitted is
     * ignored.
     */
    public void removeGroups(final List<String> groupIds) {
        RxThreads.subscribeAsyncIgnoreResult(new io.reactivex.ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Object> emitter) throws Exception {
                PersonCacheHelper.getInstance().deleteNonExt(groupIds);

                emitter.onNext(new Object());
                emitter.onComplete();
            }
        });
    }

    /**
     * Must be called once with a context before the rest of the manager is used. It builds the
     * handler, initializes the engine with the Mars config, creates the dispatcher and saver, then
     * wires up the push, timeout and connection listeners, the retry broadcast receiver and the
     * `EventBus` subscription.
     */
    public void init(final Context context) {
        Logger.verbose("yzj-im", "IMClient init");
        // `new Handler()` binds to the calling thread's `Looper`, so `init` must run on a thread
        // that has one. `onConnected`, `onTimeout` and `setForeground` post their work here.
        mainHandler = new Handler();

        // Marked before `init2` so the engine is flagged as initialized during its setup.
        SyncEngine.initialized = true;

        SyncEngine.getInstance().init2(context, createMarsService());
        SyncEngine.getInstance().setDebugMode(false);

        // Created before being registered as the message listener on the next line.
        pushListener = new CmdDispatcher();
        msgCache = new GroupListSaver();
        SyncEngine.getInstance().addMessageListener(pushListener);
        SyncEngine.getInstance().setImListener(new PushListener() {

            @Override
            public void onConnecting() {

            }

            @Override
            public void onRetry(int count) {
                Logger.debug("IMClient", "onRetry : " + count);
            }

            // Once the long link connects, it sends the query set on the handler thread with
            // origin "open_session_succ".
            @Override
            public void onConnected() {
                Logger.debug("IMClient", "onConnected");
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        query("open_session_succ");
                    }
                });
            }

            @Override
            public void onDisconnected() {
                Logger.debug("IMClient", "onDisconnected");
            }

            // Only `which == -1000` matters, and only when no poll timeout is already recorded.
            // The source picks the origin: -1000 gives "open_session_timeout" and anything else
            // gives "query_timeout". Any other `which` does nothing.
            @Override
            public void onTimeout(final int which, final int source) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (which == -1000 && !MarsServiceProxy.getInstance().isPollTimedOut()) { // 若本来就处于轮询状态，就不再处理
                            // Setting the flag stops repeat timeouts from starting more polls
                            // until it is cleared.
                            MarsServiceProxy.getInstance().setPollTimedOut(true);
                            XlogManager.getInstance().writeLog("pollOnce due to UPSTREAM_TIMEOUT");
                            if (source == -1000) {
                                pollOnce("open_session_timeout"); // 写完Xlog再调用
                            } else {
                                pollOnce("query_timeout");
                            }
                        }
                    }
                });
            }
        });
        // State 1 clears both fetching flags so a later full fetch can start. State 2 logs in
        // again. State 0 reconnects only when the engine is a `ServiceIMClient`.
        SyncEngine.getInstance().setConnectionListener(new ConnectionListener() {

            @Override
            public void onStateChanged(int state) {
                if (state == 1) {
                    ImClientManager.this.extFetching.set(false);
                    ImClientManager.this.innerFetching.set(false);
                } else if (state == 2) {
                    login();
                } else if (state == 0) {
                    if (SyncEngine.getInstance() instanceof ServiceIMClient) {
                        connect();
                    }
                }
            }
        });

        // Reacts to the "please try connect" broadcast. Codes 1 and 2 trigger `connect`, and a
        // missing extra reads as -1 and is ignored.
        BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int code = intent.getIntExtra("code", -1);
                Logger.info("yzj-im", "IMClient TryConnectReceiver onReceive, code = " + code);
                if (code == 1 || code == 2) {
                    connect();
                }
            }
        };

        context.registerReceiver(networkChangeReceiver, new IntentFilter("com.galvonex.imsdk.mars.service.DummyIntentService.please_try_connect_im"));
        // The check avoids registering twice if `init` runs again, because `EventBus` throws on a
        // duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Public entry for a group sync. It never asks for UI notification.
     */
    public void syncGroupList(boolean isExt, String eid) {
        fetchGroupList(isExt, eid, false);
    }

    public void query(String origin) {
        // Queries are sent only when the engine's system manager is a `MarsQuerySender`. Otherwise
        // nothing happens and nothing is logged.
        if (SyncEngine.getInstance().getSystemManager() instanceof MarsQuerySender) {
        boolean networkConnected = isNetworkConnected();
        boolean longlinkConnected = MarsServiceProxy.getInstance().isConnectedAndLoggedIn();
        Logger.info("yzj-im", "IMClient query, reason = " + origin + ", network connected = " + networkConnected + ", long link connected = " + longlinkConnected);
        // Both the device network and the long-link login must be up. Otherwise the query is
        // skipped.
        if (networkConnected && longlinkConnected) {
            Logger.info("yzj-im", "IMClient query, do query");
            if ("enter_foreground".equals(origin) || "network_change".equals(origin)) { // 网络变化或进入前台时，直接report
                MarsServiceProxy.getInstance().tryUpdateReceivingStatus(2, 10, null, null, null);
            }
            // Sends all seven command keys from `buildQueryMap`, tagged with the origin.
            SyncEngine.getInstance().getSystemManager().sendQueries(buildQueryMap(), origin);
        } else {
            Logger.info("yzj-im", "IMClient query, skip query");
            }
        }
    }

    /**
     * Tells the engine the foreground state. On entering the foreground it queries, and polls as
     * well if a poll timeout is pending. With no network it checks again at 300 ms and 600 ms,
     * then gives up with a log line.
     */
    public void setForeground(boolean isForeground) {
        SyncEngine.getInstance().setForeground(isForeground);
        if (isForeground) {
            if (isNetworkConnected()) {
                query("enter_foreground");
                if (MarsServiceProxy.getInstance().isPollTimedOut()) {
                    pollOnce("foreground");
                }
            } else {
                // The retry runs on `mainHandler`, so `init` must already have created it.
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isNetworkConnected()) {
                            query("enter_foreground");
                            if (MarsServiceProxy.getInstance().isPollTimedOut()) {
                                pollOnce("foreground");
                            }
                        } else {
                            mainHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (isNetworkConnected()) {
                                        query("enter_foreground");
                                        if (MarsServiceProxy.getInstance().isPollTimedOut()) {
                                            pollOnce("foreground");
                                        }
                                    } else {
                                        Logger.info("yzj-im", "IMClient setForeground, 发起查询但无网，且延迟重试2次均无网，放弃");
                                    }
                                }
                            }, 300);
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Runs on the main thread for `IMError` events. Only type 201 with an empty message or
     * "figured_no_update" counts, and then it catches up message changes for groups still marked
     * pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivingStatusChangeEvent(IMError event) {
        if (event.errorType == 201) {
            if (TextUtils.isEmpty(event.errorMsg) || "figured_no_update".equals(event.errorMsg)) {
                // Code 0 selects inner, 1 selects external and 2 selects both. For example, 2
                // gathers both pending sets, and any other code gathers nothing.
                boolean isInner = event.errorCode == 0 || event.errorCode == 2;
                boolean isExt = event.errorCode == 1 || event.errorCode == 2;
                // The set merges the two kinds without duplicates before a single
                // `updateMessageChanges` call.
                Set<String> groupIds = new HashSet<>();
                if (isInner) {
                    Set<String> msgChgInner = MsgChgTimestamps.getPendingMsgChgGroups(MelvenixApplication.getContext(), false);
                    if (msgChgInner != null) {
                        groupIds.addAll(msgChgInner);
                    }
                }
                if (isExt) {
                    Set<String> msgChgExt = MsgChgTimestamps.getPendingMsgChgGroups(MelvenixApplication.getContext(), true);
                    if (msgChgExt != null) {
                        groupIds.addAll(msgChgExt);
                    }
                }
                if (groupIds.size() > 0) {
                    Logger.info("yzj-im", "IMClient onReceivingStatusChangeEvent, compensate msg chg, which = " + event.errorCode + ", groupIds = " + groupIds);
                    MessageChangeHelper.updateMessageChanges(groupIds);
                }
            }
        }
    }

    /**
     * Writes an xlog record, then polls the unread-count endpoint once. It returns early when
     * logged out, offline, or within 3000 ms of the previous poll. The reply is turned into
     * synthesized push commands.
     */
    public void pollOnce(String origin) {
        boolean loginState = AccountCheck.isLoggedIn();
        boolean isNetworkConnected = isNetworkConnected();

        XlogRecord record = new XlogRecord();
        record.setClassName(getClass().getSimpleName());
        record.setMethodName("pollOnce");
        // `Locale.US` keeps the booleans and the format independent of the device locale.
        String message = String.format(Locale.US, "reason_%s login_%s network_%s", origin, loginState, isNetworkConnected);
        if ("heartbeat".equals(origin)) {
            // Heartbeat polls also record the heartbeat tick.
            message += " hbtick_" + MelvenixApplication.getHeartbeatManager().getTick();
        }
        message += " customType_pollOnce";
        record.setMessage(message);
        XlogManager.getInstance().record("", record, 100);

        Logger.verbose("yzj-im", "IMClient pollOnce, " + message);

        if (!loginState) {
            // Clearing the timed-out flag when logged out lets a later timeout trigger a poll
            // again, because `onTimeout` acts only while the flag is false.
            MarsServiceProxy.getInstance().setPollTimedOut(false);
            return;
        }
        if (!isNetworkConnected) {
            return;
        }
        // Throttle: `lastPollTime` starts at 0, so the first poll passes. A second call 1500 ms
        // after a poll returns here.
        if (System.currentTimeMillis() - lastPollTime < 3000L) {
            return;
        }
        if ("foreground".equals(origin)) {
            // Foreground polls report status code 10 for both kinds (2) before polling.
            MarsServiceProxy.getInstance().tryUpdateReceivingStatus(2, 10, null, null, null);
        }
        // Set before submitting, so the 3000 ms window counts from when the request starts.
        lastPollTime = System.currentTimeMillis();
        NetworkManager.getInstance().submit(new EnterpriseUnCountRequestLite(new Response.ResponseCallback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                // 以下cmd与fakeOnPush的虚推cmd是一致的
                String fakeLastUpdateTime = DateUtils.formatTime(System.currentTimeMillis() - 10 * 1000);
                Logger.verbose("yzj-im", "IMClient pollOnce, poll success, generated fake updateTime = " + fakeLastUpdateTime);
                XlogManager.getInstance().writeLog("poll success, generated fake updateTime = " + fakeLastUpdateTime);

                JSONObject dataJsonObj = null;
                try {
                    // The reply is keyed by the current user's id. A missing key prints the
                    // `JSONException` and ends the handling.
                    dataJsonObj = jsonObject.getJSONObject(Me.get().id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dataJsonObj == null) {
                    return;
                }

                // The message push is always sent. It carries the fake time when the flag is set,
                // otherwise the stored last fetch time for the current eid.
                boolean hasMsgUpdate = dataJsonObj.optBoolean("flag");
                String normalUpdate = Cache.getGroupLastFetchTime(EmpAccount.getInstance().getEid());
                String push = String.format("{\"cmd\":\"%s\",\"lastUpdateTime\":\"%s\"}", "message", hasMsgUpdate ? fakeLastUpdateTime : normalUpdate);
                fakeOnPush("message", push);

                // The read and exit-group pushes are sent only when their flags are true.
                boolean hasMsgRead = dataJsonObj.optBoolean("hasMsgRead");
                if (hasMsgRead) {
                    push = String.format("{\"cmd\":\"%s\",\"lastUpdateTime\":\"%s\"}", "messageRead", fakeLastUpdateTime);
                    fakeOnPush("messageRead", push);
                }

                boolean hasExitGroup = dataJsonObj.optBoolean("hasExitGroup");
                if (hasExitGroup) {
                    push = String.format("{\"cmd\":\"%s\",\"lastUpdateTime\":\"%s\"}", "exitGroup", fakeLastUpdateTime);
                    fakeOnPush("exitGroup", push);
                }

                // Without an `extGroup` object no external push is sent. With one, an external
                // message push is always sent, using the stored external update time when its flag
                // is false.
                JSONObject extGroup = dataJsonObj.optJSONObject("extGroup");
                if (extGroup != null) {
                    hasMsgUpdate = extGroup.optBoolean("flag");
                    String extGroupUpdateTime = UserPrefs.getExtGroupLastUpdateTime();
                    push = String.format("{\"cmd\":\"%s\",\"lastUpdateTime\":\"%s\"}", "extMessage", hasMsgUpdate ? fakeLastUpdateTime : extGroupUpdateTime);
                    fakeOnPush("extMessage", push);

                    hasMsgRead = extGroup.optBoolean("hasMsgRead");
                    if (hasMsgRead) {
                        push = String.format("{\"cmd\":\"%s\",\"lastUpdateTime\":\"%s\"}", "extMessageRead", fakeLastUpdateTime);
                        fakeOnPush("extMessageRead", push);
                    }

                    hasExitGroup = extGroup.optBoolean("hasExitGroup");
                    if (hasExitGroup) {
                        push = String.format("{\"cmd\":\"%s\",\"lastUpdateTime\":\"%s\"}", "exitExtGroup", fakeLastUpdateTime);
                        fakeOnPush("exitExtGroup", push);
                    }
                }

                // `optString` yields an empty string for a missing key, so the address book, app
                // subscription and config pushes are sent only when the server supplies a time.
                String abLastUpdateTime = dataJsonObj.optString("addressBookLastUpdateTime");
                if (!TextUtils.isEmpty(abLastUpdateTime)) {
                    push = String.format("{\"cmd\":\"%s\",\"lastUpdateTime\":\"%s\"}", "addressbook", abLastUpdateTime);
                    fakeOnPush("addressbook", push);
                }

                String appSubLastUpdateTime = dataJsonObj.optString("appLastUpdateTime");
                if (!TextUtils.isEmpty(appSubLastUpdateTime)) {
                    push = String.format("{\"cmd\":\"%s\",\"lastUpdateTime\":\"%s\"}", "appSub", appSubLastUpdateTime);
                    fakeOnPush("appSub", push);
                }

                String mCloudParamLastUpdateTime = dataJsonObj.optString("mCloudParamLastUpdateTime");
                if (!TextUtils.isEmpty(mCloudParamLastUpdateTime)) {
                    push = String.format("{\"cmd\":\"%s\",\"lastUpdateTime\":\"%s\"}", "mCloudParam", mCloudParamLastUpdateTime);
                    fakeOnPush("mCloudParam", push);
                }

                // The whole data object, with a `cmd` field added, is forwarded as the external
                // system message push.
                if (dataJsonObj.has("msgFromSystem")) {
                    try {
                        dataJsonObj.put("cmd", "extSystemMsg");
                        push = dataJsonObj.toString();
                        fakeOnPush("extSystemMsg", push);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onError(NetworkException exception) {
                // Falls back to the default `NetworkException` message when the exception is null
                // or has no message.
                String errorMsg = null;
                if (exception != null && !TextUtils.isEmpty(exception.getErrorMessage())) {
                    errorMsg = exception.getErrorMessage();
                } else {
                    errorMsg = new NetworkException().getErrorMessage();
                }
                XlogManager.getInstance().writeLog("poll fail, errorMsg = " + errorMsg);
                // Reports a poll failure with code 110 for both kinds (2).
                MarsServiceProxy.getInstance().tryUpdateReceivingStatus(2, 110, errorMsg, null, null);
            }

        }));
    }

}
