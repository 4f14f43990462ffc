/*
 * Sends one message and reports a SendResult that always carries the original YunMessage. A
 * success parses a MsgReceiptInfo receipt and copies the server's group id, client and server
 * message ids, send time and unread count. A failure carries the error code and message plus the
 * local message's group id. Both paths build the result through buildResult.
 */
package com.galvonex.imsdk.mars.request;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.request.MsgReceiptInfo;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

/**
 * Module     : 腾讯 Mars 框架
 * <p>
 * 文件描述   : 发送单条消息
 */

public class SingleMessageTask extends HttpRequestTask<SendResult> {

    /**
     * The message being sent; it is attached to every result and supplies the groupId when the
     * send fails.
     */
    private YunMessage msg;

    public SingleMessageTask(Request request, YunMessage msg, Callback2<SendResult> listener) {
        super(request, listener);
        this.msg = msg;
    }

    /**
     * Chooses between the failure and success shapes by response.isSuccess(). The failure branch
     * returns early, so no receipt fields are read from an error response, whose result would be
     * empty.
     */
    private SendResult buildResult(Response<MsgReceiptInfo> response, YunMessage msg) {

        SendResult result = new SendResult();
        result.setMessage(msg);
        if (!response.isSuccess()) {

            result.setSuccess(false);
            result.setErrorCode(response.getError().getErrorCode());
            result.setErrorMsg(response.getError().getErrorMessage());
            // With no receipt on failure, the group id comes from the local message.
            result.setGroupId(msg.groupId);
            return result;
        }

        result.setSuccess(true);
        // On success every identifying field comes from the server's receipt, including groupId,
        // rather than from msg.
        result.setGroupId(response.getResult().groupId);
        result.setClientMsgId(response.getResult().clientMsgId);
        result.setMsgId(response.getResult().msgId);
        result.setSendTime(response.getResult().sendTime);
        result.setUnreadUserCount(response.getResult().unreadUserCount);

        return result;
    }

    @Override
    public void onSuccess(String responseText) {

        MsgReceiptInfo msgReceiptInfo = new MsgReceiptInfo();
        // parse fills the receipt in place, and it is wrapped as a success regardless of its
        // contents.
        msgReceiptInfo.parse(responseText);

        Response<MsgReceiptInfo> response = Response.success(msgReceiptInfo);
        listener.onResult(buildResult(response, msg));

    }

    @Override
    public void onError(int errorCode, String errorDesc) {

        // The error is turned into a failed response so buildResult fills the error code and
        // message from it.
        Response<MsgReceiptInfo> response = Response.error(new ServerException(errorCode, errorDesc));
        listener.onResult(buildResult(response, msg));

    }
}
