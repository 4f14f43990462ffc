package com.galvonex.im.chat.entity;

import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * Text message that tells of a voice or video call; it is shown like a text message.
 */
public class YZJCallMsgEntity extends TextMsgEntity {

    public YZJCallMsgEntity(RecMessageItem msgItem) {
        super(msgItem);
    }
}
