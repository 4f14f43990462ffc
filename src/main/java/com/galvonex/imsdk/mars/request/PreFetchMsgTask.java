/*
 * Syncs messages page by page at low priority and marks the task with is_sync in its properties.
 * Each page is reported to the listener first. If the server says more remain and the page is
 * non-empty, the request's msgId moves to the last message's id and this same task is resent.
 * Errors go through MessageListTask's onError.
 */
package com.galvonex.imsdk.mars.request;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.request.MsgPage;
import com.galvonex.imsdk.request.PreFetchMsgRequest;
import com.galvonex.imsdk.result.MessageListResult;
import com.galvonex.imsdk.sync.push.PushMessageFetcher;
import com.galvonex.imsdk.task.BaseTask;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

/**
 * Module     : 腾讯 Mars 框架
 * <p>
 * 文件描述   : 同步消息
 */

public class PreFetchMsgTask extends MessageListTask {

    public PreFetchMsgTask(String eid, Request request, Callback2<MessageListResult<YunMessage>> listener) {

        super(request, listener);

        this.priority = PRIORITY_LOW;
        this.properties.putBoolean("is_sync", true);
    }

    @Override
    public void onSuccess(String responseText) {

        MsgPage msgPage = new MsgPage();
        msgPage.parse(responseText);

        Response<MsgPage> response = Response.success(msgPage);
        listener.onResult(PushMessageFetcher.toMessageListResult(response));

        // The non-empty check guarantees a last message exists to continue from.
        if (msgPage.hasMore && msgPage.msgs != null && msgPage.msgs.size() > 0) {

            YunMessage msg = msgPage.msgs.get(msgPage.msgs.size() - 1);

            // Only an exact match with PRIORITY_LOW triggers the change, so the first follow-up
            // moves 100 to 99 and later pages stay at 99; under compareTo, 99 sorts ahead of plain
            // low-priority tasks.
            if (this.priority == BaseTask.PRIORITY_LOW) {
                this.priority -= 1;
            }

            // Requests of any other type are not resent, so syncing stops after this page.
            if (request instanceof PreFetchMsgRequest) {

                ((PreFetchMsgRequest) request).setMsgId(msg.msgId);
                MarsServiceProxy.getInstance().send(this); // 从最后一条消息继续拉取
            }

        }
    }
}
