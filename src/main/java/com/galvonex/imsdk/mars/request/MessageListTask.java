/*
 * Fetches one page of messages. A successful body is parsed into a MsgPage, and an error is
 * wrapped as a ServerException. Both go through PushMessageFetcher.toMessageListResult, so the
 * listener receives a MessageListResult in either case. This class does no paging; PreFetchMsgTask
 * extends it to continue from the last message.
 */
package com.galvonex.imsdk.mars.request;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.request.MsgPage;
import com.galvonex.imsdk.result.MessageListResult;
import com.galvonex.imsdk.sync.push.PushMessageFetcher;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

/**
 * Module     : 腾讯 Mars 框架
 * <p>
 * 文件描述   : 拉取消息列表
 */

public class MessageListTask extends HttpRequestTask<MessageListResult<YunMessage>> {

    public MessageListTask(Request request, Callback2<MessageListResult<YunMessage>> listener) {
        super(request, listener);
    }

    @Override
    public void onSuccess(String responseText) {

        // parse fills the page in place, and the page is then wrapped as a success without further
        // checks here.
        MsgPage msgPage = new MsgPage();
        msgPage.parse(responseText);

        Response<MsgPage> response = Response.success(msgPage);
        listener.onResult(PushMessageFetcher.toMessageListResult(response));
    }

    @Override
    public void onError(int errorCode, String errorDesc) {

        // The error code and description are carried inside the ServerException, so the listener
        // sees them through the same result type as a success.
        Response<MsgPage> response = Response.error(new ServerException(errorCode, errorDesc));
        listener.onResult(PushMessageFetcher.toMessageListResult(response));

    }
}
