/*
 * Contract for loading a page of messages chosen by group, public id and an integer type, marking
 * a group read up to a maximum message id, and prefetching messages, with results sent to
 * callbacks.
 */
package com.galvonex.imsdk.sync;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.result.MessageListResult;

public interface MessageFetcher {
    void fetchMessages(String groupId, String publicId, int type, String endUpdateMsgId, String startUpdateMsgId, int count,
                       Callback2<MessageListResult<YunMessage>> callback);
    void markRead(String groupId, String userId, String maxMsgId, Callback2<Boolean> callback);
    void prefetchMessages(String groupId, String userId, Callback2<MessageListResult<YunMessage>> callback);
}
