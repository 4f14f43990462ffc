/*
 * Reports messages as read to the server through NetClient. markPublicAccountRead filters for
 * public accounts, picks the id pair and calls sendMessageRead; sendConversationRead reports a
 * conversation position on its own. Responses are received but not acted on, so callers get no
 * success or failure signal.
 */
package com.melvenix.android.util;

import android.text.TextUtils;

import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.net.message.mcloud.ConversationReadRequest;
import com.dornemex.emp.net.message.mcloud.MessageReadRequest;

public class MessageReadUtil {

	public MessageReadUtil() {

	}
	public static void markPublicAccountRead(String eid, PersonDetail p,RecMessageItem message) {
		// Only public-account senders are reported, and an empty eid defaults to the account's own
		// id.
		if (p == null || !p.isPublicAccount()) {
			return;
		}
		if (TextUtils.isEmpty(eid)) {
			eid = p.id;
		}
		if (message != null) {
			String msgId = message.msgId;
			// For sender XT-10001 the source message id is reported and eid is cleared, so the
			// request is sent without eid.
			if("XT-10001".equals(message.fromUserId)){
				msgId = message.sourceMsgId;
				eid = null;
			}
			sendMessageRead(eid,msgId);
		}
	}

	/**
	 * 标记消息为已读
	 */
	public static void sendMessageRead(String eid,String msgId) {
		if (TextUtils.isEmpty(msgId)) {
			return;
		}


		MessageReadRequest request = new MessageReadRequest();
		request.msgId = msgId;
		// A null eid leaves the request field at its default.
		if(eid!=null){
			request.eid = eid;
		}
		NetClient.send(request, new AddOrgMembersResponse(), new NetCallback() {
			public void onResponse(NetResponse ne) {
				if (ne.isOk()) {
				}
			}

			@Override
			public void onCallback(Object o) {
				onResponse((NetResponse) o);
			}
		});
	}

	public static void sendConversationRead(String eid,String messageID) {
		// Both ids are required; if either is empty, nothing is sent.
		if (TextUtils.isEmpty(eid) || TextUtils.isEmpty(messageID))
			return;


		ConversationReadRequest request = new ConversationReadRequest();
		request.messageId = messageID;
		request.eid = eid;
		NetClient.send(request, new AddOrgMembersResponse(), new NetCallback() {
			public void onResponse(NetResponse ne) {
				if (ne.isOk()) {
				}
			}

			@Override
			public void onCallback(Object o) {
				onResponse((NetResponse) o);
			}
		});
	}
}
