/*
 * Describes a range of messages in one group by the ids and send times of its first and last
 * messages. A slice can be built empty, copied from another slice, or derived from a message list.
 */
package com.galvonex.im.msgslice;

import com.dornemex.eas.eclite.model.RecMessageItem;

import java.util.List;

/**
 * 消息分片
 */

public class MsgSlice implements Cloneable {
    public int rowId;//标识
    public String beginMsgId;//开始msgId
    public String beginMsgTime;
    public String endMsgId;
    public String endMsgTime;
    public String groupId;//groupId

    public MsgSlice() {
    }

    /**
     * Copies the ids, times and groupId but not rowId, which stays 0 in the copy.
     */
    public MsgSlice(MsgSlice slice) {
        this.beginMsgId = slice.beginMsgId;
        this.endMsgId = slice.endMsgId;
        this.beginMsgTime = slice.beginMsgTime;
        this.endMsgTime = slice.endMsgTime;
        this.groupId = slice.groupId;
    }

    public MsgSlice(List<RecMessageItem> messages, String groupId) {
        // A null or empty list leaves every string field null and rowId at 0.
        if (messages == null || messages.size() == 0) {
            return;
        }
        try {
            // The list may be ordered either way, and the end with the smaller sendTime becomes
            // begin. Example: times 10, 15, 20 give first 20 and last 10; the comparison is
            // positive, so they swap to begin 10 and end 20.
            RecMessageItem first = messages.get(messages.size() - 1);
            RecMessageItem last = messages.get(0);
            // Times are compared as strings, so they order correctly only if they share one
            // fixed-width format.
            if (first.sendTime.compareTo(last.sendTime) > 0) {
                first = last;
                last = messages.get(messages.size() - 1);
            }
            this.beginMsgId = first.msgId;
            this.beginMsgTime = first.sendTime;
            this.endMsgId = last.msgId;
            this.endMsgTime = last.sendTime;
            this.groupId = groupId;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "MsgSlice{" +
                "_id=" + rowId +
                ", beginMsgId='" + beginMsgId + '\'' +
                ", endMsgId='" + endMsgId + '\'' +
                ", beginMsgTime='" + beginMsgTime + '\'' +
                ", endMsgTime='" + endMsgTime + '\'' +
                ", groupId='" + groupId + '\'' +
                '}';
    }
}
