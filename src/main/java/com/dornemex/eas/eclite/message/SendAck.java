/*
 * Decodes the acknowledgement of a sent message: the group id, message id, send time and client
 * message id come from "data", and a positive unread count is written to the message unread cache.
 * decodeBody does not fill the SendMessageItem; callers attach it through setMessage or
 * setSendMessageItem.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class SendAck extends NetResponse {

	private String groupId;
	private String msgId;
	private String sendTime;
	private String clientMsgId;

	private int unreadUserCount;
	private SendMessageItem sendMessageItem;

	public SendMessageItem getSendMessageItem() {
		return sendMessageItem;
	}

	@Override
	protected void decodeBody(JSONObject jObj) throws Exception {
		// getJSONObject throws if "data" is missing, so a reply without it fails before any field
		// is set.
		JSONObject dataObj = jObj.getJSONObject("data");
		this.groupId = getString(dataObj, "groupId");
		this.msgId = getString(dataObj, "msgId");
		this.sendTime = getString(dataObj, "sendTime");
		this.clientMsgId = getString(dataObj,"clientMsgId");

		unreadUserCount = this.getInt(dataObj, "unreadUserCount");
		// 有未读人数时写入消息未读缓存
		if(unreadUserCount > 0) {
			MsgUnreadCacheItem.insertOrUpdate(groupId, msgId, unreadUserCount);
		}

	}

	public void setSendMessageItem(SendMessageItem sendMessageItem) {
		this.sendMessageItem = sendMessageItem;
	}

	public void setMessage(SendMessageItem sendMessageItem) {
		setSendMessageItem(sendMessageItem);
	}

	public String getGroupId() {
		return groupId;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setUnreadUserCount(int unreadUserCount) {
		this.unreadUserCount = unreadUserCount;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setClientMsgId(String clientMsgId) {
		this.clientMsgId = clientMsgId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
