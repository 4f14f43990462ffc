package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A chat of a related (linked) company as listed in the conversation list: its group, latest
 * message and unread count. Field names follow the server JSON.
 */
public class GroupChatSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    public String groupId;
    public String groupName;
    public int groupType;
    public String headerUrl;
    public int unreadCount;
    public String lastMsgId;
    public String lastMsgSendTime;
    public String msgContent;
}
