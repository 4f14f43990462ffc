/*
 * Builds message list, read-mark and prefetch requests and enqueues each one as a task on the
 * shared MarsServiceProxy, so every call returns without waiting and results reach the callback
 * from the task. The integer type picks the request: 1 and 2 use a message list request, and 3
 * uses a public list request. All requests take their id from getEid.
 */
package com.galvonex.imsdk.sync.mars;

import android.text.TextUtils;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.request.BooleanRequestTask;
import com.galvonex.imsdk.mars.request.MessageListTask;
import com.galvonex.imsdk.mars.request.PreFetchMsgTask;
import com.galvonex.imsdk.request.MsgListRequest;
import com.galvonex.imsdk.request.MsgPublicListRequest;
import com.galvonex.imsdk.request.PreFetchMsgRequest;
import com.galvonex.imsdk.request.ReadMsgListRequest;
import com.galvonex.imsdk.result.MessageListResult;
import com.galvonex.imsdk.sync.MessageFetcher;
import com.galvonex.imsdk.sync.SyncBase;
import com.galvonex.networksdk.request.PureJSONRequest;

public class MarsMessageFetcher extends SyncBase implements MessageFetcher {

    public MarsMessageFetcher(SyncEngine engine) {
        this.engine = engine;
    }

    /**
     * The isGroup flag decides which of the first two parameter slots holds groupId: slot one for
     * groups, slot two otherwise, with the other slot left null. A count of 0 skips setCount, so
     * the request keeps whatever count it was created with.
     */
    private MsgListRequest buildMsgListRequest(boolean isGroup, String eid, String groupId, String userId, String msgId, int count) {
        MsgListRequest request = new MsgListRequest(eid, null);
        if (isGroup) {
            request.setParams(groupId, null, userId, msgId);
        } else {
            request.setParams(null, groupId, userId, msgId);
        }
        if (count != 0) {
            request.setCount(count);
        }
        return request;
    }

    @Override
    public void fetchMessages(final String groupId, final String publicId, int type, final String userId, final String msgId, int count,
                              Callback2<MessageListResult<YunMessage>> callback) {
        PureJSONRequest request = null;
        switch (type) {
            case 1:
            case 2: {
                // Type 1 puts groupId in the group slot; type 2 puts it in the second slot.
                boolean isGroup = type == 1;
                request = buildMsgListRequest(isGroup, getEid(), groupId, userId, msgId, count);
                break;
            }
            case 3:
                // Type 3 sends groupId and publicId together and again skips setCount when count
                // is 0.
                MsgPublicListRequest publicListRequest = new MsgPublicListRequest(getEid(), null);
                publicListRequest.setParams(groupId, publicId, userId, msgId);
                if (count != 0) {
                    publicListRequest.setCount(count);
                }
                request = publicListRequest;
                break;
            default:
                break;
        }

        MessageListTask task = new MessageListTask(request, callback);
        MarsServiceProxy.getInstance().enqueue(task);
    }

    @Override
    public void markRead(final String groupId, final String userId, final String maxMsgId, Callback2<Boolean> callback) {
        // Any empty id ends the call before a request is built, and the callback is not invoked.
        if(TextUtils.isEmpty(groupId)){return;}
        if(TextUtils.isEmpty(userId)){return;}
        if(TextUtils.isEmpty(maxMsgId)){return;}

        ReadMsgListRequest request = new ReadMsgListRequest(getEid(), null);
        request.setParam(groupId, userId,maxMsgId);
        BooleanRequestTask task = new BooleanRequestTask(request, callback);
        MarsServiceProxy.getInstance().enqueue(task);
    }

    @Override
    public void prefetchMessages(String groupId, String userId, Callback2<MessageListResult<YunMessage>> callback) {
        PreFetchMsgRequest request = new PreFetchMsgRequest(getEid(),null);
        // An empty userId asks for 20 messages, otherwise 100.
        int count = TextUtils.isEmpty(userId) ? 20 : 100;
        request.setParams(groupId,userId,count);
        // groupId is also passed to the task itself, alongside the request.
        PreFetchMsgTask task = new PreFetchMsgTask(groupId,request, callback);
        MarsServiceProxy.getInstance().enqueue(task);

    }
}
