/*
 * Fetches message pages synchronously through NetworkManager and hands each result straight to the
 * callback on the calling thread. The integer type picks the request: 2 uses a message list with
 * groupId in the second slot, 3 uses a public list, and 1 or any other value uses a message list
 * with groupId in the first slot. Replies are parsed into MsgPage and converted into a
 * MessageListResult.
 */
package com.galvonex.imsdk.sync.push;

import android.util.Log;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.request.MsgListRequest;
import com.galvonex.imsdk.request.MsgPage;
import com.galvonex.imsdk.request.MsgPublicListRequest;
import com.galvonex.imsdk.result.MessageListResult;
import com.galvonex.imsdk.sync.MessageFetcher;
import com.galvonex.imsdk.sync.SyncBase;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

public class PushMessageFetcher extends SyncBase implements MessageFetcher {
    /**
     * Synchronized, so only one page request runs at a time per instance. The body is parsed into
     * MsgPage before success is checked, and a failure is rewrapped as a ServerException with the
     * same code and message.
     */
    private synchronized MessageListResult<YunMessage> fetchMessagePage(PureJSONRequest<String> request, String entGroupryId) {
        Response<String> result = NetworkManager.getInstance().performRequest(request);
        Response<MsgPage> response = null;
        MsgPage page = new MsgPage();
        page.parse(result.getResult());
        if (result.isSuccess()) {
            response = Response.success(page);
        } else {
            response = Response.error(new ServerException(result.getError().getErrorCode(), result.getError().getErrorMessage()));
        }

        return toMessageListResult(response);
    }


    /**
     * groupId fills the first parameter slot and the second stays null; the request parameters are
     * also logged at error level.
     */
    private MessageListResult<YunMessage> fetchGroupMessages(String groupId, String userId, String msgId, int count) {
        MsgListRequest request = new MsgListRequest(getEid(), null);
        request.setParams(groupId, null, userId, msgId);
        request.setCount(count);
        Log.e("ChatAdapterWrapper", " getMessagesByGroupId " + groupId + " " + userId + " " + msgId + " " + count);
        return fetchMessagePage(request, userId);
    }

    /**
     * Passes groupId and publicId together, with count always set, even when it is 0.
     */
    private MessageListResult<YunMessage> fetchPublicMessages(String groupId, String publicId, String userId, String msgId, int count) {
        MsgPublicListRequest request = new MsgPublicListRequest(getEid(), null);
        request.setParams(groupId, publicId, userId, msgId);
        request.setCount(count);
        return fetchMessagePage(request, userId);
    }

    /**
     * Unlike fetchGroupMessages, groupId goes into the second slot and the first stays null.
     */
    private MessageListResult<YunMessage> fetchMessagesBefore(String groupId, String userId, String msgId, int count) {
        MsgListRequest request = new MsgListRequest(getEid(), null);
        request.setParams(null, groupId, userId, msgId);
        request.setCount(count);
        return fetchMessagePage(request, userId);
    }

    /**
     * On success, copies count, hasMore, groupId and the messages from the page. On failure,
     * copies only the error code and message.
     */
    public static MessageListResult<YunMessage> toMessageListResult(Response<MsgPage> response) {
        MessageListResult<YunMessage> result = new MessageListResult<>();
        if (response.isSuccess()) {
            result.setSuccess(true);
            result.setCount(response.getResult().count);
            result.setHasMore(response.getResult().hasMore);
            result.setGroupId(response.getResult().groupId);
            result.setData(response.getResult().msgs);
        } else {
            result.setSuccess(false);
            result.setErrorCode(response.getError().getErrorCode());
            result.setErrorMsg(response.getError().getErrorMessage());
        }
        return result;
    }

    @Override
    public void fetchMessages(String groupId, String publicId, int type, String userId, String msgId, int count,
                              Callback2<MessageListResult<YunMessage>> callback) {
        MessageListResult<YunMessage> result;
        switch (type) {
            case 2:
                result = fetchMessagesBefore(groupId, userId, msgId, count);
                break;
            case 3:
                result = fetchPublicMessages(groupId, publicId, userId, msgId, count);
                break;
            case 1:
            default:
                result = fetchGroupMessages(groupId, userId, msgId, count);
                break;
        }
        // The result, whether success or failure, is delivered once through the callback.
        callback.onResult(result);
    }

    @Override
    public void markRead(String groupId, String userId, String maxMsgId, Callback2<Boolean> callback) {

    }

    @Override
    public void prefetchMessages(String groupId, String userId, Callback2<MessageListResult<YunMessage>> callback) {

    }
}
