/*
 * Public-field result holder for a page of group messages, with a count, a more-to-load flag and
 * an all-event-messages flag.
 */
package com.galvonex.contact2;

import com.dornemex.eas.eclite.model.RecMessageItem;

import java.util.LinkedList;
import java.util.List;

public class MessageListResult {

    /**
     * 群ID
     */
    public String groupId;
    /**
     * 消息集合
     */
    public List<RecMessageItem> messageList = new LinkedList<>();
    /**
     * 是否全部是事件消息
     */
    public boolean isAllEventMsg;
    /**
     * Both lists start as empty LinkedLists, so readers see an empty list rather than null unless
     * a field is reassigned.
     */
    public List<RecMessageItem> msgs = new LinkedList<>();
    public int count;
    /**
     * 是否还有更多消息
     */
    public boolean hasMore;
}
