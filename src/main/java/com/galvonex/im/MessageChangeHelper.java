/*
 * Keeps per-message change data (quick expressions and reply counts) in step between server, local
 * stores and UI. handleQuickExprAction posts one change as ReceiveQuickExprEvent and persists it
 * on the DB executor. toggleQuickExpr chooses add or delete for the current user, and
 * sendQuickExprAction sends that to the server, routing a successful reply back through
 * handleQuickExprAction. updateMessageChanges catches up per group by comparing local and remote
 * change timestamps, fetching changes since the local one, then storing them and notifying the
 * open group.
 */
package com.galvonex.im;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.service.GroupSyncManager;
import com.dornemex.eas.eclite.cache.GeneralMsgChgStore;
import com.dornemex.eas.eclite.cache.QuickExprStore;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MsgQuickExpr;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.event.CompensateWholeMsgChgEvent;
import com.galvonex.im.event.ReceiveQuickExprEvent;
import com.galvonex.imsdk.entity.MessageChangeInfo;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.imsdk.util.MsgChgTimestamps;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.JSONRequest;
import com.galvonex.utils.ChatIdUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChangeHelper {

    /**
     * The event is posted on the calling thread before the write is queued, so subscribers can see
     * a change before it is stored. Only dataKey "quickExpr" or "replyCount" is persisted; other
     * keys are only posted.
     */
    public static void handleQuickExprAction(final MessageChangeInfo messageChange, String reason) {
        Logger.info("yzj-im", "MessageChangeDataHelper handleOneQuickExprActionDataFlow, reason: " + reason);
        if (messageChange == null || TextUtils.isEmpty(messageChange.groupId)) {
            return;
        }

        // 通知前台
        EventBus.getDefault().post(new ReceiveQuickExprEvent(messageChange));

        // 后台 持久化
        IMExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if ("quickExpr".equals(messageChange.dataKey)) {
                    QuickExprStore.saveOneAction(messageChange);
                } else if ("replyCount".equals(messageChange.dataKey)) {
                    // The reply count is stored as its decimal string under the key "replyCount".
                    GeneralMsgChgStore.upsert(null, messageChange.groupId, messageChange.msgId, "replyCount", messageChange.replyCount + "");
                }
            }
        });

    }

    /**
     * contains() relies on MsgQuickExpr's equals with the current user's id, or ext id in ext
     * groups. A match sends "del", otherwise "add". The item itself is not changed here; the
     * change arrives through handleQuickExprAction after the server succeeds.
     */
    public static void toggleQuickExpr(RecMessageItem riItem, String expr) {
        if (riItem == null || TextUtils.isEmpty(expr)) {
            return;
        }
        boolean isExt = ChatIdUtils.endsWithSuffix(riItem.groupId);
        String meIdOrExtId = Me.get().getPersonIdOrExtId(isExt);
        MsgQuickExpr candidate = new MsgQuickExpr(expr, meIdOrExtId);
        boolean exists = (riItem.quickExprs != null && riItem.quickExprs.contains(candidate));
        sendQuickExprAction(riItem.groupId, riItem.msgId, expr, exists ? "del" : "add");
    }

    /**
     * Entries missing expr or personId are skipped. The stored reactions for the message are
     * always swapped with the result, so a null or empty input clears them.
     */
    private static List<MsgQuickExpr> parseQuickExprs(String groupId, String msgId, JSONObject quickExprs) {
        List<MsgQuickExpr> data = new ArrayList<>();
        if (quickExprs != null) {
            JSONArray array = quickExprs.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tmp = array.optJSONObject(i);
                    if (tmp != null) {
                        String expr = tmp.optString("expr");
                        String personId = tmp.optString("personId");
                        if (!TextUtils.isEmpty(expr) && !TextUtils.isEmpty(personId)) {
                            data.add(new MsgQuickExpr(expr, personId));
                        }
                    }
                }
            }
        }
        QuickExprStore.swapAllByMsgId(null, groupId, msgId, data);
        return data;
    }

    /**
     * Each group with pending remote changes gets its own request on the general executor. Groups
     * are skipped when the remote timestamp is 0 or the local one has already reached it.
     */
    public static void updateMessageChanges(Set<String> groupIdSet) {
        Logger.info("yzj-im", "MessageChangeDataHelper updateMessageChange");
        if (groupIdSet == null || groupIdSet.size() == 0) {
            Logger.info("yzj-im", "MessageChangeDataHelper updateMessageChange, groupIdSet is null or empty, return");
            return;
        }

        final Context context = MelvenixApplication.getContext();

        for (final String groupId : groupIdSet) {
            if (TextUtils.isEmpty(groupId)) {
                continue;
            }

            final long remoteMsgChgUpdateTime = MsgChgTimestamps.getRemoteMsgChgTs(context, groupId);
            if (remoteMsgChgUpdateTime == 0) {
                continue;
            }

            long localMsgChgTs = MsgChgTimestamps.getLocalMsgChgTs(context, groupId);
            // With no local timestamp, the fetch starts one second before the remote one. For
            // example, remote 1,700,000 gives startTime 1,699,000.
            if (localMsgChgTs == 0) {
                Logger.info("yzj-im", "MessageChangeDataHelper updateMessageChange, localMsgChgTs of " + groupId +
                        " is 0, use remoteMsgChgUpdateTime minus 1s as local ts");
                localMsgChgTs = remoteMsgChgUpdateTime - 1000;
            }

            if (localMsgChgTs >= remoteMsgChgUpdateTime) {
                continue;
            }

            final long startTime = localMsgChgTs;
            IMExecutors.getGeneralExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject reqData = new JSONObject();
                    try {
                        reqData.put("groupId", groupId);
                        reqData.put("startTime", startTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONRequest req = new JSONRequest("xuntong/ecLite/convers/chg/queryMsgChgDetails.action", reqData.toString(), null);
                    // The call runs synchronously on the executor thread. A ServerException drops
                    // the group from the pending change groups, while other failures leave it
                    // there.
                    Response resp = NetworkManager.getInstance().executeSync(req);
                    NetworkManager.checkResponse(req, resp, true);
                    if (!resp.isSuccess()) {
                        if (resp.getError() instanceof ServerException) {
                            MsgChgTimestamps.removePendingChgGroup(context, groupId);
                        }
                        return;
                    }

                    JSONObject result = null;
                    try {
                        result = new JSONObject((String) resp.getResult());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (result == null) {
                        return;
                    }

                    // A missing msgChgUpdateTime reads as 0. The remote timestamp is re-read
                    // because it may have advanced during the request, and the group stays pending
                    // until the local one reaches it.
                    long newMsgChgUpdateTime = result.optLong("msgChgUpdateTime");
                    MsgChgTimestamps.setLocalMsgChgTs(context, groupId, newMsgChgUpdateTime);
                    if (newMsgChgUpdateTime >= MsgChgTimestamps.getRemoteMsgChgTs(context, groupId)) {
                        MsgChgTimestamps.removePendingChgGroup(context, groupId);
                    }

                    JSONObject jsonObject = result.optJSONObject("msgChgData");
                    if (jsonObject == null) {
                        return;
                    }
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String msgId = iterator.next();
                        if (TextUtils.isEmpty(msgId)) {
                            continue;
                        }
                        JSONArray array = jsonObject.optJSONArray(msgId);

                        JSONObject rawQuickExprData = null;
                        int replyCount = 0;
                        // If a message lists a key twice, the last entry wins. A missing
                        // replyCount stays 0 and is still upserted below.
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                if (obj != null) {
                                    String dataKey = obj.optString("dataKey");
                                    if ("quickExpr".equals(dataKey)) {
                                        rawQuickExprData = obj;
                                    } else if ("replyCount".equals(dataKey)) {
                                        replyCount = obj.optInt("data");
                                        Logger.debug("yzj-im", "SOURCE of replyCount chg: queryMsgChg, rc=" + replyCount);
                                    }
                                }
                            }
                        }

                        List<MsgQuickExpr> quickExprs = parseQuickExprs(groupId, msgId, rawQuickExprData);
                        // 持久化replyCount
                        GeneralMsgChgStore.upsert(null, groupId, msgId, "replyCount", replyCount + "");

                        // Only the group currently open gets the event; other groups are updated
                        // in storage alone.
                        if (groupId.equals(GroupSyncManager.getInstance().getCurrentGroupId())) {
                            EventBus.getDefault().post(new CompensateWholeMsgChgEvent(groupId, msgId, quickExprs, replyCount));
                        }
                    }

                }
            });

        }
    }


    /**
     * The person id is captured before the request so the success callback reports the same user
     * who acted. Errors are ignored. On success, a MessageChangeInfo is built and passed to
     * handleQuickExprAction, so UI and storage change only after the server accepts. The request
     * is queued asynchronously through NetworkManager.enqueue.
     */
    private static void sendQuickExprAction(final String groupId, final String msgId, final String expr, final String action) {

        boolean isExt = groupId != null && groupId.endsWith("_ext");
        final String personId = Me.get().getPersonIdOrExtId(isExt);

        JSONObject reqData = new JSONObject();
        try {
            reqData.put("groupId", groupId);
            reqData.put("msgId", msgId);
            reqData.put("expr", expr);
            reqData.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONRequest req = new JSONRequest("xuntong/ecLite/convers/chg/setQuickExpr.action", reqData.toString(), new Response.ResponseCallback<String>() {
            @Override
            protected void onError(NetworkException e) {
                // do nothing
            }

            protected void onQuickExprSaved(String data) {
                MessageChangeInfo messageChange = new MessageChangeInfo();
                messageChange.groupId = groupId;
                messageChange.msgId = msgId;
                messageChange.dataKey = "quickExpr";
                messageChange.quickExpr = new MessageChangeInfo.QuickExpr();
                messageChange.quickExpr.expr = expr;
                messageChange.quickExpr.action = action;
                messageChange.quickExpr.personId = personId;
                MessageChangeHelper.handleQuickExprAction(messageChange, "set quick expr succ");
            }

            @Override
            protected void onSuccess(String result) {
                onQuickExprSaved(result);
            }
        });
        NetworkManager.getInstance().enqueue(true, req);
    }

}
