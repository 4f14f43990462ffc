/*
 * Wraps one system message entity in an event object, held in a public field.
 */
package com.galvonex.im.event;

import com.galvonex.im.chat.entity.SystemMsgEntity;

/**
 * 系统消息
 */
public class SystemMsgEvent {

    //系统消息
    public SystemMsgEntity systemMsg;

    public SystemMsgEvent(SystemMsgEntity sysMsg) {
        systemMsg = sysMsg;
    }
}
