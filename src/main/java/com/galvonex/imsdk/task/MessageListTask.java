/*
 * Turns a message-list reply into a MessageListResult for the callback. Success JSON is parsed
 * into a MsgPage and errors are wrapped in a ServerException. Both cases go through
 * PushMessageFetcher.toMessageListResult.
 */
package com.galvonex.imsdk.task;

import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.request.MsgPage;
import com.galvonex.imsdk.result.MessageListResult;
import com.galvonex.imsdk.sync.push.PushMessageFetcher;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

public class MessageListTask extends CallbackTask<MessageListResult<YunMessage>> {

    public MessageListTask(Request request) {
        super(request);
        priority = PRIORITY_NORMAL;
    }

    @Override
    public void onSuccess(String jsonStr) {
        MsgPage page = new MsgPage();
        page.parse(jsonStr);
        Response<MsgPage> response = Response.success(page);
        callback.onResult(PushMessageFetcher.toMessageListResult(response));
    }

    @Override
    public void onError(int code, String msg) {
        Response<MsgPage> errorResponse = Response.error(new ServerException(code, msg));
        callback.onResult(PushMessageFetcher.toMessageListResult(errorResponse));
    }

}
