/*
 * Turns message-list, mark-read and prefetch calls into requests, each built with the eid from the
 * SyncBase parent. It wraps each request in the matching task with the caller's callback and
 * enqueues it on IMServiceProxy. fetchMessages picks the request kind from an integer type.
 * markRead sends only when all three identifiers are non-empty. prefetchMessages chooses its batch
 * size from whether a starting message id is given.
 */
package com.galvonex.imsdk.api.impl;

import android.text.TextUtils;

import com.galvonex.imsdk.sync.MessageFetcher;
import com.galvonex.imsdk.sync.SyncBase;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.request.MsgListRequest;
import com.galvonex.imsdk.request.MsgPublicListRequest;
import com.galvonex.imsdk.request.PreFetchMsgRequest;
import com.galvonex.imsdk.request.ReadMsgListRequest;
import com.galvonex.imsdk.result.MessageListResult;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.task.BooleanResultTask;
import com.galvonex.imsdk.task.MessageListTask;
import com.galvonex.imsdk.task.SyncMessageListTask;
import com.galvonex.networksdk.request.PureJSONRequest;

public class MessageApiImpl extends SyncBase implements MessageFetcher {

    public MessageApiImpl(SyncEngine engine) {
        super.engine = engine;
    }

    /**
     * The forward flag only decides which of the first two setParams slots receives the group id.
     * For example, forward=true gives setParams(gid, null, msgId, msgTime), and forward=false
     * gives setParams(null, gid, msgId, msgTime).
     */
    private MsgListRequest buildMsgListRequest(boolean forward, String eid, String gid, String msgId,
                                               String msgTime, int size) {
        MsgListRequest request = new MsgListRequest(eid, null);
        if (forward) {
            request.setParams(gid, null, msgId, msgTime);
        } else {
            request.setParams(null, gid, msgId, msgTime);
        }
        // A size of 0 leaves the request's own default count in place rather than asking for zero
        // messages.
        if (size != 0) {
            request.setCount(size);
        }
        return request;
    }

    @Override
    public void fetchMessages(String gid, String msgId, int type, String msgTime, String groupType, int size,
                              Callback2<MessageListResult<YunMessage>> callback) {
        PureJSONRequest request = null;
        // Types 1 and 2 share the plain list request and differ only in direction: type 1 means
        // forward=true. Type 3 builds the public-list request, which also carries groupType.
        switch (type) {
            case 1:
            case 2:
                request = buildMsgListRequest(type == 1, getEid(), gid, msgId, msgTime, size);
                break;
            case 3:
                MsgPublicListRequest req = new MsgPublicListRequest(getEid(), null);
                req.setParams(gid, msgId, msgTime, groupType);
                if (size != 0) {
                    req.setCount(size);
                }
                request = req;
                break;
        }
        MessageListTask task = new MessageListTask(request);
        task.setCallback(callback);
        IMServiceProxy.enqueue(task);
    }

    @Override
    public void markRead(String gid, String curMsgId, String curMsgCreateTime, Callback2<Boolean> callback) {
        // If any of the three values is null or empty, nothing is enqueued and the callback is
        // never called, so callers cannot rely on hearing back in that case.
        if (!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(curMsgId) && !TextUtils.isEmpty(curMsgCreateTime)) {
            ReadMsgListRequest req = new ReadMsgListRequest(getEid(), null);
            req.setParam(gid, curMsgId, curMsgCreateTime);
            BooleanResultTask task = new BooleanResultTask(req);
            task.setCallback(callback);
            IMServiceProxy.enqueue(task);
        }
    }

    @Override
    public void prefetchMessages(String gid, String msgId, Callback2<MessageListResult<YunMessage>> callback) {
        PreFetchMsgRequest request = new PreFetchMsgRequest(getEid(), null);
        // With no starting msgId the prefetch asks for 20 messages; with one it asks for 100. For
        // example, msgId "" gives 20 and msgId "m9" gives 100.
        request.setParams(gid, msgId, TextUtils.isEmpty(msgId) ? 20 : 100);
        // The task also receives the gid separately from the request.
        SyncMessageListTask task = new SyncMessageListTask(request, gid);
        task.setCallback(callback);
        IMServiceProxy.enqueue(task);
    }
}
