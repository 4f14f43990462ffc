package com.galvonex.im.chat.entity.replyMsg;

import com.galvonex.im.chat.entity.TextMsgEntity;

/**
 * Text message that replies to an image; the reply fields are those of the text message.
 */
public class ReplyImageMsgEntity extends TextMsgEntity {

    public ReplyImageMsgEntity(TextMsgEntity textMsgEntity) {
        super(textMsgEntity);
        markBlocks = textMsgEntity.markBlocks;
    }
}
