/*
 * Writes outgoing messages into the local message cache at the two points of a send.
 * cacheBeforeSend stores a pending copy before the request goes out. cacheAfterSend takes the
 * server's SendAck and either replaces that copy with the acknowledged version, applies a
 * withdrawal, or marks the message failed. Both convert a SendMessageItem with changeToRec and
 * write through static Cache and MsgCacheItem helpers. When both run for one item, cacheBeforeSend
 * goes first, because cacheAfterSend deletes any record under the item's msgId before writing the
 * acknowledged copy.
 */
package com.galvonex.im.fetch;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.message.SendAck;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.galvonex.common.util.DateUtils;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheMsgManager {
    /**
     * 发送之前，缓存入本地
     */
    public static void cacheBeforeSend(SendMessageItem item) {
        Logger.debug("yzj-im", "CacheMsgManager cacheBeforeSend start, thread name = " + Thread.currentThread().getName());
        // Type 9 items get no pending copy; on success cacheAfterSend routes them to withdrawal
        // handling instead of a normal cache write.
        if (item.msgType == 9) {
            return;
        }
        // Fills a missing send time with the current time on the caller's item as well, so the
        // pending copy and the item share one timestamp.
        if (TextUtils.isEmpty(item.sendTime)) {
            item.sendTime = DateUtils.formatDate(System.currentTimeMillis());
        }
        // If both publicId and groupId are empty, the method caches nothing.
        if (!TextUtils.isEmpty(item.publicId) || !TextUtils.isEmpty(item.groupId)) {
            RecMessageItem recMessageItem = item.changeToRec(null);
            // Copied explicitly after conversion so the cached copy carries the time set above.
            recMessageItem.sendTime = item.sendTime;
            //通过 SendMessageItem 来缓存 RecMessageItem
            Cache.cacheMessageWithFlag(item.groupId, recMessageItem, false, "cache_before_send");
            // Stored a second time through the thread-based cache path, keyed by both publicId and
            // groupId.
            Cache.cacheMessageByThread(item.publicId, item.groupId, recMessageItem);
        }
        Logger.debug("yzj-im", "CacheMsgManager cacheBeforeSend end");

    }

    /**
     * 发送以后缓存到本地
     */
    public static void cacheAfterSend(SendAck ack, SendMessageItem sendMessageItem) {
        Logger.debug("yzj-im", "CacheMsgManager cacheAfterSend start, thread name = " + Thread.currentThread().getName());
        if (ack.isOk()) {

            // A successful type-9 send is handled as a withdrawal only when
            // MessageUtils.ifWithdrawMsg accepts the converted item; otherwise nothing is cached.
            if (sendMessageItem.msgType == 9) {
                //撤回成功
                RecMessageItem recMessageItem = sendMessageItem.changeToRec(null);
                if (recMessageItem != null && MessageUtils.ifWithdrawMsg(recMessageItem)) {
                    //标记为 replace 撤回消息
                    try {
                        JSONObject paramJson = null;
                        // An empty paramJson starts a fresh object, while existing JSON is
                        // extended so its other keys survive, e.g. {"a":1} gains
                        // "withdrawMsgType":"replace".
                        if (TextUtils.isEmpty(recMessageItem.paramJson)) {
                            paramJson = new JSONObject();
                        } else {
                            paramJson = new JSONObject(recMessageItem.paramJson);
                        }
                        paramJson.put("withdrawMsgType", "replace");
                        recMessageItem.paramJson = paramJson.toString();
                    } catch (JSONException jsonException) {
                        // If paramJson is not valid JSON the flag is not added, but the withdrawal
                        // is still handled below with the unchanged item.
                        jsonException.printStackTrace();
                    }
                    MsgCacheItem.handleWithdrawEventMsg(null, sendMessageItem.groupId, recMessageItem);
                }
            } else {
                RecMessageItem tempMsg = new RecMessageItem();
                tempMsg.msgId = sendMessageItem.msgId;
                //删除数据库中的以前的消息记录
                try {
                    // A blank msgId skips the delete, and a failing delete is only logged, so the
                    // acknowledged copy is still cached below.
                    if (!StringUtils2.isBlank(tempMsg.msgId)) {
                        Cache.deleteMessage(ack.getGroupId(), tempMsg);
                    }
                } catch (Exception e) {
                    Logger.e("ChatActivity", "deleteMsg: " + e.getMessage());
                }

                //保存发送成功的消息到缓存
                RecMessageItem recMessageItem = sendMessageItem.changeToRec(ack);
                // Built from the ack, keyed by the ack's groupId rather than the item's, and
                // tagged cache_after_send.
                Cache.cacheMessageWithFlag(ack.getGroupId(), recMessageItem, false, "cache_after_send");


                String groupId = ack.getGroupId();
                Cache.cacheMessageByThread(sendMessageItem.publicId, groupId, recMessageItem);
            }

        } else {
            // A failed type-9 send changes nothing locally. Any other failed message gets state 5,
            // the same state FavoriteHelper refuses to favorite.
            if (sendMessageItem.msgType != 9) {
                //发送失败
                MsgCacheItem.updateState(sendMessageItem.groupId, sendMessageItem.msgId, 5);

                //对于特定错误码，把失败原因缓存到本地参数
                if (ChatMsgConstants.isSystemMsgRange(ack.getErrorCode())) {
                    // Reads sendMessageItem.param; if that is null or unparsable, a new object
                    // replaces it, e.g. a null param ends as
                    // {"__android_local_param":{"send_fail_err_msg":<ack error>}}.
                    JSONObject jsonObject = null;
                    if (sendMessageItem.param != null) {
                        try {
                            jsonObject = new JSONObject(sendMessageItem.param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    if (jsonObject.optJSONObject("__android_local_param") == null) {
                        try {
                            jsonObject.put("__android_local_param", new JSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Re-read after the put, so a failed put leaves the stored param untouched.
                    if (jsonObject.optJSONObject("__android_local_param") != null) {
                        try {
                            jsonObject.optJSONObject("__android_local_param").put("send_fail_err_msg", ack.getError());
                            MsgCacheItem.updateParamJsonStr(sendMessageItem.groupId, sendMessageItem.msgId, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //重置LastMsgType
                XTMessageDataHelper mXTDataFactor = new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null);
                // Runs after every failed non-type-9 send, whether or not an error message was
                // stored.
                mXTDataFactor.resetLastMsgType(sendMessageItem.groupId);
            }
        }
        Logger.debug("yzj-im", "CacheMsgManager cacheAfterSend end");

    }
}
