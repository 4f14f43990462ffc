/*
 * Sends a message through the send endpoint. prepareSend must run first, since it builds the
 * internal message item from the caller's item and picks the public or the regular send path.
 * getParams then lists the message fields, sending publicId in place of toUserId when the item has
 * one.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import java.util.UUID;

public class SendMessageRequest extends NetRequest {

	private SendMessageItem messageItem;

	@Override
	public NameValuePair[] getParams() {
		NameValuePair.ParamsBuilder builder;
		if (StringUtils2.isEmpty(messageItem.publicId)) {
			builder = NameValuePair.of("content", messageItem.content)
					.add("groupId", messageItem.groupId)
					.addInt("msgLen", messageItem.msgLen)
					.addInt("msgType", messageItem.msgType)
					.add("toUserId", messageItem.toUserId)
					.add("param", messageItem.param);
		}else {
			builder = NameValuePair.of("content", messageItem.content)
					.add("groupId", messageItem.groupId)
					.addInt("msgLen", messageItem.msgLen)
					.addInt("msgType", messageItem.msgType)
					.add("publicId",messageItem.publicId)
					.add("param", messageItem.param);
		}
		// The item's msgId becomes the client message id when present; only a null msgId falls
		// back to a fresh random UUID.
		return builder.add("clientMsgId",messageItem.msgId!=null?messageItem.msgId:UUID.randomUUID().toString())
				.addBoolean("useMS", true).toArray();
	}

	@Override
	public void initRequest() {

		setTypeAndPath(1, "ecLite/convers/send.action");

	}

	public void prepareSend(SendMessageItem item) {
		String path;
		messageItem = SendMessageItem.buildSendMessageItemParam(item);
		// The path choice checks the caller's item, while getParams checks the built copy.
		if (!StringUtils2.isEmpty(item.publicId)) {
			path = "ecLite/convers/public/send.action";
		}else {
			path = "ecLite/convers/send.action";
		}
		setPath(path);
	}
}
