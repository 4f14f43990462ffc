/*
 * Pages through messages in the background. Each page is delivered first. If more exist, the task
 * points its PreFetchMsgRequest at the last message's id and queues itself again.
 */
package com.galvonex.imsdk.task;

import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.request.MsgPage;
import com.galvonex.imsdk.request.PreFetchMsgRequest;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.sync.push.PushMessageFetcher;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

public class SyncMessageListTask extends MessageListTask {

    public SyncMessageListTask(Request request, String id) {
        super(request);
        priority = PRIORITY_LOW;
        properties.putBoolean("is_sync", true);
    }

    @Override
    public void onSuccess(String jsonStr) {
        MsgPage page = new MsgPage();
        page.parse(jsonStr);
        Response<MsgPage> response = Response.success(page);
        callback.onResult(PushMessageFetcher.toMessageListResult(response));
        if (page.hasMore && page.msgs != null && page.msgs.size() > 0) {
            YunMessage message = page.msgs.get(page.msgs.size() - 1);
            // Only the first follow-up lowers the priority, from 100 to 99, which sorts it just
            // ahead of new low-priority tasks; later pages stay at 99.
            if (priority == PRIORITY_LOW) {
                priority--;
            }
            if (request instanceof PreFetchMsgRequest) {
                ((PreFetchMsgRequest) request).setMsgId(message.msgId);
                properties.putByteArray("request_byte", IMExecutors.serialize(request));
                IMServiceProxy.enqueue(this);
            }
        }
    }

}
