/*
 * Pages a chat's message history from the server through ImClientManager and reports each page to
 * a FetchListener. requestMsgList picks the target and chat type from the three ids. Its callback
 * then sorts the page by send time and writes it to the message cache on the callback's own
 * thread. The rest runs on the main thread: it may re-request from the newest message, deliver
 * intermediate autoload pages, check the anchor for middle fetches, and refresh the conversation's
 * last message, optionally marking it read. It ends with a final onSuccess or onError. mGroupId
 * can be filled in from a non-empty page and is reused by later calls.
 */
package com.galvonex.im.fetch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.AppDataConfig;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.contact2.MessageListResult;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Fetches message pages from the server, caches them locally and hands them to a listener
 */
public class FetchMsgManager {

    /**
     * Business codes are passed unchanged to the listener and named by getBizName; inside
     * requestMsgList only the codes 101 to 104 change behaviour.
     */
    public static final int BIZ_INIT_LATEST_PAGE = 101;
    public static final int BIZ_INIT_LOOP_GET_ALL = 102;
    public static final int BIZ_ON_NEW_MSG = 103;
    public static final int BIZ_NEXT_PAGE = 104;
    public static final int BIZ_PREV_PAGE = 200;
    public static final int BIZ_JUMP = 300;
    public static final int BIZ_JUMP_ENTER = 301;
    public static final int BIZ_JUMP_ENTER_GET_OLD = 302;
    public static final int BIZ_JUMP_ENTER_GET_LATEST = 303;
    public static final int BIZ_FETCH_WITH_EMPTY_ID_ON_RECV_NEW_MSG = 400;
    public static final int BIZ_JUMP_ENTER_MIDDLE_OLD_NEW = 401;
    public static final int BIZ_GET_FIRST_PAGE_UNREAD_MSGS = 500;

    /**
     * Filled in from the fetched messages when it starts empty, so later pages, the cache write
     * and the last-message update have a group id.
     */
    private String mGroupId;
    private String mUserId;
    private String mSessionId;
    private FetchListener mListener;
    /**
     * Defaults to false; when set, any page that refreshes the group's last message is also handed
     * to markMessagesRead.
     */
    private boolean preFetchRead; //是否提前上报已读

    public FetchMsgManager(String groupId, String userId, String sessionId, FetchListener listener) {
        mGroupId = groupId;
        mUserId = userId;
        mSessionId = sessionId;
        mListener = listener;
    }

    /**
     * 拉历史消息
     * @param anchorMsgId 锚点消息id
     * @param flag 拉取方向
     * @param bizCode 业务场景
     */
    public void requestMsgList(final String anchorMsgId, final String flag, final int bizCode) {
        Logger.debug("yzj-im", "FetchMsgManager requestMsgList start, thread name = " + Thread.currentThread().getName());
        final String targetId;
        final int chatType;
        // Precedence: a session id wins (chat type 3, still targeting mGroupId), then a user id
        // (2), then a group id (1); with none of them the call returns and the listener is never
        // called.
        if (!TextUtils.isEmpty(mSessionId)) {
            targetId = mGroupId;
            chatType = 3;
        } else if (!TextUtils.isEmpty(mUserId)) {
            targetId = mUserId; // this is userId
            chatType = 2;
        } else if (!TextUtils.isEmpty(mGroupId)) {
            targetId = mGroupId;
            chatType = 1;
        } else {
            return;
        }

        final ResultCallback2<Response<MessageListResult>> onCallBack = new ResultCallback2<Response<MessageListResult>>() {
            @Override
            public void onResult(Response<MessageListResult> response) {
                handleResponse(response);
            }

            // Runs on whatever thread the client calls back on, and a null response returns here
            // with no listener call. Non-empty pages are sorted in place, ascending by sendTime as
            // a string comparison, so the last element is the newest. They are cached before
            // anything is posted to the main thread.
            public void handleResponse(final Response<MessageListResult> netResponse) { Logger.debug("yzj-im", "FetchMsgManager requestMsgList onCallBack start, thread name = " + Thread.currentThread().getName()); if (null == netResponse) return; if (null != netResponse.getResult() && CollectionUtils.isNotEmpty(netResponse.getResult().messageList)) {
                    // update cache
                    final List<RecMessageItem> messageItems = netResponse.getResult().messageList;
                    Collections.sort(messageItems, new Comparator<RecMessageItem>() {
                        @Override
                        public int compare(RecMessageItem item1, RecMessageItem item2) {
                            return item1.sendTime.compareTo(item2.sendTime);
                        }
                    });

                    // After the ascending sort this is the newest item of the page; its groupId
                    // becomes mGroupId only when none was set.
                    final RecMessageItem olderMsgItem = messageItems.get(messageItems.size() - 1);
                    if (TextUtils.isEmpty(mGroupId)) {
                        mGroupId = olderMsgItem.groupId;
                    }
                    String cacheAnchorId = anchorMsgId;
                    /**
                     * 拉最新消息且还有更多时，主动补漏
                     */
                    if ("newest".equals(flag) && netResponse.getResult().hasMore) {
                        // 补漏后不再缓存anchorMsgId
                        ImClientManager.getInstance().compensateEventMsg(mGroupId, anchorMsgId);
                        // Once compensateEventMsg has run, the page is cached with an empty anchor
                        // instead of anchorMsgId.
                        cacheAnchorId = "";
                    }
                    Cache.cacheMessages(mGroupId, flag, cacheAnchorId, messageItems, "msg_list");
                }

                // Listener callbacks and every follow-up request below are made on the main
                // thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("yzj-im", "FetchMsgManager requestMsgList onCallBack runOnUI start, thread name = " + Thread.currentThread().getName());
                        if (netResponse.isSuccess() && null != netResponse.getResult()) {
                            List<RecMessageItem> messageList = netResponse.getResult().messageList;
                            List<RecMessageItem> msgs = netResponse.getResult().msgs;

                            // Same rule that chose the page size: loop-all and new-message codes
                            // keep requesting pages, unless the always-on feature setting turns
                            // autoload off.
                            boolean autoload = (bizCode == BIZ_INIT_LOOP_GET_ALL || bizCode == BIZ_ON_NEW_MSG); // 网络返回的消息用这一标记自动循环载入
                            if (AppDataConfig.TeamPrefs.isFeatureAlwaysOn()) {
                                autoload = false;
                            }
                            if (msgs == null) {
                                msgs = new ArrayList<>();
                            }
                            Logger.info("yzj-im", String.format(Locale.US, "FetchMsgManager requestMsgList onCallBack runOnUI, 拉到%d条消息，过滤掉事件消息后为%d条", messageList == null ? 0 : messageList.size(), msgs.size()));

                            if (messageList != null && messageList.size() > 0) {
                                RecMessageItem latestMsgItem = messageList.get(messageList.size() - 1);

                                //如果全是事件消息，且当前是下翻页，则自动waterfall一次
                                if (netResponse.getResult().isAllEventMsg
                                        && messageList.size() == netResponse.getResult().count
                                        && bizCode == BIZ_NEXT_PAGE
                                        && netResponse.getResult().hasMore) {
                                    Logger.info("yzj-im", "FetchMsgManager requestMsgList onCallBack runOnUI, 下翻页且more=true，再拉，返回");
                                    requestMsgList(latestMsgItem.msgId, flag, bizCode);
                                    return;
                                }

                                // Each intermediate autoload page goes to the listener with
                                // autoload true and direction 0, then the next page is requested
                                // from the newest message; the chain stops once hasMore is false.
                                if (autoload && netResponse.getResult().hasMore) {
                                    mListener.onSuccess(msgs, flag, bizCode, true, 0);
                                    requestMsgList(latestMsgItem.msgId, flag, bizCode);
                                    return;
                                }
                            }

                            // For middle fetches the page in msgs must contain the anchor message.
                            // If it does not, the listener gets error code 0 with the local
                            // no-exist message and nothing else happens. Null items and null ids
                            // never match.
                            if (TextUtils.equals(flag, "middle")) {
                                //处于middle，需要判断拉取到的消息中是否包含 anchorMsgId 的消息
                                int requestIndex = ImageCaptureUtil.indexOf(msgs, new ImageCaptureUtil.Predicate<RecMessageItem>() {
                                    @Override
                                    public boolean test(RecMessageItem o) {
                                        return matchesMsgId(o);
                                    }

                                    public boolean matchesMsgId(RecMessageItem msg) {
                                        if (null != msg && null != msg.msgId) {
                                            if (msg.msgId.equals(anchorMsgId)) {
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                });

                                if (requestIndex == -1) {
                                    mListener.onError(0, "_android_local_no_exist", bizCode);//本地不存在ID
                                    return;
                                }
                            }

                            // The conversation's last message is refreshed from the last item of
                            // msgs in these cases: the initial latest page, or loop-all and
                            // new-message fetches when the flag is newest or no more pages remain.
                            // Example: BIZ_ON_NEW_MSG with flag new and hasMore true skips this
                            // step.
                            if (msgs.size() > 0 && !TextUtils.isEmpty(mGroupId)
                                    && (bizCode == BIZ_INIT_LATEST_PAGE || ((bizCode == BIZ_INIT_LOOP_GET_ALL || bizCode == BIZ_ON_NEW_MSG) && ("newest".equals(flag) || !netResponse.getResult().hasMore)))) {
                                RecMessageItem latestMsgItem = msgs.get(msgs.size() - 1);
                                updateGroupLastMsg(mGroupId, latestMsgItem);
                                if(preFetchRead){
                                    markMessagesRead(mGroupId,msgs);
                                }
                            }

                            // Direction is non-zero only under the always-on setting with flag
                            // newest: 2 when the server has more, 1 when it does not. In that mode
                            // every page is delivered. Otherwise the final onSuccess fires only
                            // when autoload is off or no more pages remain.
                            int direction = 0;
                            if (AppDataConfig.TeamPrefs.isFeatureAlwaysOn()) {
                                if ("newest".equals(flag)) {
                                    direction = netResponse.getResult().hasMore ? 2 : 1;
                                }
                                mListener.onSuccess(msgs, flag, bizCode, false, direction);
                            } else {
                                if (!autoload || !netResponse.getResult().hasMore) {
                                    mListener.onSuccess(msgs, flag, bizCode, false, direction);
                                }
                            }
                        } else {
                            // A failure that carries an error forwards its code and message;
                            // otherwise a new NetworkException supplies the default code and
                            // message.
                            if (netResponse.getError() != null) {
                                mListener.onError(netResponse.getError().getErrorCode(), netResponse.getError().getErrorMessage(), bizCode);
                            } else {
                                NetworkException exception = new NetworkException();
                                mListener.onError(exception.getErrorCode(), exception.getErrorMessage(), bizCode);
                            }
                        }
                    }
                });
            }
        };

        // Twenty messages per request, raised to 100 while autoloading, so reading a long history
        // takes fewer requests.
        int pageCount = 20;

        boolean autoload = (bizCode == BIZ_INIT_LOOP_GET_ALL || bizCode == BIZ_ON_NEW_MSG);
        if (AppDataConfig.TeamPrefs.isFeatureAlwaysOn()) {
            autoload = false;
        }
        if (autoload) {
            pageCount = 100;//自动拉全时增大每页加载消息的数量
        }

        ImClientManager.getInstance().fetchHistoryMessages(targetId, mSessionId, chatType, anchorMsgId, flag, pageCount, onCallBack);
    }

    /**
     * Lookup table for logging business codes; getBizName returns null for any code not listed
     * here.
     */
    private static Map<Integer, String> bizNames = new HashMap<>();

    static {
        bizNames.put(BIZ_INIT_LATEST_PAGE, "BIZ_INIT_LATEST_PAGE");
        bizNames.put(BIZ_INIT_LOOP_GET_ALL, "BIZ_INIT_LOOP_GET_ALL");
        bizNames.put(BIZ_ON_NEW_MSG, "BIZ_ON_NEW_MSG");
        bizNames.put(BIZ_NEXT_PAGE, "BIZ_NEXT_PAGE");
        bizNames.put(BIZ_PREV_PAGE, "BIZ_PREV_PAGE");
        bizNames.put(BIZ_JUMP, "BIZ_JUMP");
        bizNames.put(BIZ_JUMP_ENTER, "BIZ_JUMP_ENTER");
        bizNames.put(BIZ_JUMP_ENTER_GET_OLD, "BIZ_JUMP_ENTER_GET_OLD");
        bizNames.put(BIZ_JUMP_ENTER_GET_LATEST, "BIZ_JUMP_ENTER_GET_LATEST");
        bizNames.put(BIZ_FETCH_WITH_EMPTY_ID_ON_RECV_NEW_MSG, "BIZ_FETCH_WITH_EMPTY_ID_ON_RECV_NEW_MSG");
        bizNames.put(BIZ_JUMP_ENTER_MIDDLE_OLD_NEW, "BIZ_JUMP_ENTER_MIDDLE_OLD_NEW");
        bizNames.put(BIZ_GET_FIRST_PAGE_UNREAD_MSGS, "BIZ_GET_FIRST_PAGE_UNREAD_MSGS");
    }

    public static String getBizName(int bizCode) {
        return bizNames.get(bizCode);
    }

    /**
     * Returns the flag newest under the always-on setting, otherwise new.
     */
    public static String getFetchOrder() {
        String order = AppDataConfig.TeamPrefs.isFeatureAlwaysOn() ? "newest" : "new";
        return order;
    }

    /**
     * 更新会话列表中的最新消息
     */
    public static void updateGroupLastMsg(final String groupId, final RecMessageItem newMsg) {
        // Does nothing for a null message or empty group id; the database work then runs
        // asynchronously through RxThreads.
        if(null == newMsg || TextUtils.isEmpty(groupId)){
            return;
        }
        RxThreads.subscribeAsyncIgnoreResult(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                XTMessageDataHelper xtMessageDataHelper = new XTMessageDataHelper(
                        MelvenixApplication.getContext(), 0, "");
                Group cacheGroup = Cache.loadGroup(groupId);
                // Only groups already in the cache are updated. The write is skipped when the last
                // message id already matches. It is also skipped when both send times are present
                // and the cached one sorts at or after the new one, so equal send times write
                // nothing.
                if (null == cacheGroup) {
                    return;
                }
                if(TextUtils.equals(cacheGroup.lastMsgId,newMsg.msgId)){ //会话里的最新消息和新消息id一致，不需要写库
                    return;
                }
                // The group id is set on the cached object before it is written back with the new
                // last message.
                cacheGroup.groupId = groupId;
                if (null != cacheGroup.lastMsg && !TextUtils.isEmpty(cacheGroup.lastMsg.sendTime) && !TextUtils.isEmpty(newMsg.sendTime)) {
                    if (cacheGroup.lastMsg.sendTime.compareTo(newMsg.sendTime) >= 0) {
                        return;
                    }
                }
                cacheGroup.lastMsg = newMsg;
                xtMessageDataHelper.updateLastMsgFromGroup(cacheGroup);
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        });
    }

    public void setPreFetchRead(boolean preFetchRead) {
        this.preFetchRead = preFetchRead;
    }

    /**
     * 本页最后一条为左侧消息时，将本地未读数置0
     * @param groupId    群id
     * @param msgs 本页消息
     */
    public static void markMessagesRead(final String groupId, final List<RecMessageItem> msgs) {
        // Runs asynchronously; the group's stored unread count becomes 0 only when the page's last
        // message shows on the left, and an empty list changes nothing.
        RxThreads.subscribeAsyncIgnoreResult(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                /**
                 * 取本页最后一条消息，若为左侧消息，库里的未读数置成0
                 */
                if(msgs.size() > 0 && msgs.get(msgs.size() - 1).isLeftShow()){
                    new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null).updateLastUnReadCount(groupId, 0);//处理app本地的未读数
                }
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        });
    }

    /**
     * Called on the main thread from requestMsgList. autoload true marks an intermediate page with
     * more to follow. direction is 0, or 1 or 2 under the always-on setting with flag newest.
     */
    public interface FetchListener {
        void onSuccess(final List<RecMessageItem> messageList, final String flag, final int bizCode, final boolean autoload, int direction);

        void onError(int errorCode, String errorMessage, final int bizCode);
    }
}
