/*
 * Sends one message and reports a SendResult that always carries the original YunMessage. On
 * success the ids, send time and unread count come from the parsed MsgReceiptInfo; on error the
 * result holds the reply's code and text.
 */
package com.galvonex.imsdk.task;

import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.request.MsgReceiptInfo;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

public class SendMessageTask extends CallbackTask<SendResult> {
    private YunMessage msg;

    public SendMessageTask(Request request, YunMessage msg) {
        super(request);
        this.msg = msg;
        // PRIORITY_HIGH is 1, the smallest of the three values, so compareTo places sends ahead of
        // normal (50) and low (100) tasks.
        priority = PRIORITY_HIGH;
    }

    private SendResult toSendResult(final Response<MsgReceiptInfo> response,
                                    final YunMessage msg) {
        SendResult sendResult = new SendResult();
        sendResult.setMessage(msg);
        if (!response.isSuccess()) {
            sendResult.setSuccess(false);
            sendResult.setErrorCode(response.getError().getErrorCode());
            sendResult.setErrorMsg(response.getError().getErrorMessage());
            // With no receipt, the group id is taken from the local message instead of the server.
            sendResult.setGroupId(msg.groupId);
        } else {
            sendResult.setSuccess(true);
            sendResult.setGroupId(response.getResult().groupId);
            sendResult.setClientMsgId(response.getResult().clientMsgId);
            sendResult.setMsgId(response.getResult().msgId);
            sendResult.setSendTime(response.getResult().sendTime);
            sendResult.setUnreadUserCount(response.getResult().unreadUserCount);
        }
        return sendResult;
    }

    @Override
    public void onSuccess(String jsonStr) {
        MsgReceiptInfo msgReceiptInfo = new MsgReceiptInfo();
        msgReceiptInfo.parse(jsonStr);
        SendResult sendResult = toSendResult(Response.success(msgReceiptInfo), msg);
        callback.onResult(sendResult);
    }

    @Override
    public void onError(int code, String msg) {
        Response<MsgReceiptInfo> errorResponse = Response.error(new ServerException(code, msg));
        // The parameter msg is the error text and hides the field, so this.msg is needed to pass
        // the message itself.
        SendResult result = toSendResult(errorResponse, this.msg);
        callback.onResult(result);
    }

}
