package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * 消息待办状态
 */
public class RecMessageTodoItem implements Serializable {

    public static final String FROM_PUBACC = "pubacc";
    public static final String FROM_OTHER = "other";

    /**
     * 消息ID
     */
    public String msgId;
    /**
     * 阅读状态
     * 0为未读，1已读
     */
    public int readStatus = 0;
    /**
     * todoStatus=0 未完成
     * todoStatus=1 删除
     * todoStatus=2 完成
     * todoStatus=3 未完成
     */
    public int todoStatus = 0;
    /**
     * 消息来源
     * pubacc表示服务号消息
     * other表示聊天消息
     */
    public String msgFrom = FROM_OTHER;

    /**
     * Equality is by msgId when this item's msgId is non-null. Otherwise it is identity. hashCode
     * is overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RecMessageTodoItem && msgId != null) {
            return msgId.equals(((RecMessageTodoItem) o).msgId);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return msgId != null ? msgId.hashCode() : super.hashCode();
    }

}
