/*
 * Carries a compensating whole-message change for one message in a group, holding its
 * quick-expression list and reply count. All four public fields are set by the constructor, which
 * keeps the given list reference, and toString prints them for logging.
 */
package com.galvonex.im.event;

import com.dornemex.eas.eclite.model.MsgQuickExpr;

import java.util.List;

/**
 * 消息整体变更的补偿事件
 */
public class CompensateWholeMsgChgEvent {
    public String groupId;
    public String msgId;
    public List<MsgQuickExpr> msgQuickExprs;
    public int replyCount;


    public CompensateWholeMsgChgEvent(String g , String m, List<MsgQuickExpr> msgQuickExpr, int rc){
        groupId = g;
        msgId = m;
        replyCount = rc;
        msgQuickExprs = msgQuickExpr;
    }

    @Override
    public String toString() {
        return "CompensateWholeMsgChgEvent{" +
                "groupId='" + groupId + '\'' +
                ", msgId='" + msgId + '\'' +
                ", msgQuickExprs=" + msgQuickExprs +
                ", replyCount=" + replyCount +
                '}';
    }
}
