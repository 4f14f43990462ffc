/*
 * Callback with a hook for the send result and one receiving the queued message item.
 */
package com.galvonex.im.fetch;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.imsdk.result.SendResult;

public interface SendMessageListener {

    void onSendResult(SendResult result);//发消息回调

    void onMessageQueued(SendMessageItem messageitem);

}
