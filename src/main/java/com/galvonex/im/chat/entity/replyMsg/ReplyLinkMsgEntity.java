package com.galvonex.im.chat.entity.replyMsg;

import com.galvonex.im.chat.entity.TextMsgEntity;

/**
 * Text message that replies to a link; the reply fields are those of the text message.
 */
public class ReplyLinkMsgEntity extends TextMsgEntity {

    public ReplyLinkMsgEntity(TextMsgEntity textMsgEntity) {
        super(textMsgEntity);
        markBlocks = textMsgEntity.markBlocks;
    }
}
