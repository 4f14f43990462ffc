package com.dornemex.eas.eclite.model;

/**
 * 会话读状态同步记录
 */
public class MsgReadState {

    /**
     * 等待新的已读消息id
     */
    public static final int STATUS_WAITING_NEW_READ_ID = 1;
    /**
     * 将要上报读状态
     */
    public static final int STATUS_PENDING_EXECUTE = 2;
    /**
     * 正在上报读状态
     */
    public static final int STATUS_RUNNING = 3;
    /**
     * 上报失败
     */
    public static final int STATUS_FAIL = 4;
    /**
     * 数据库id
     */
    public long _id;
    /**
     * 会话ID
     */
    public String groupId;
    /**
     * 上一次已读的消息id
     */
    public String lastReadMsgId;
    /**
     * 此次已读的消息id
     */
    public String newReadMsgId;
    /**
     * 状态
     */
    public int status;
}
