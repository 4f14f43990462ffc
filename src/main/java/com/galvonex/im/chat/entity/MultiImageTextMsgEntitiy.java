package com.galvonex.im.chat.entity;

/**
 * News message with several articles; its attaches hold one item per article.
 */
public class MultiImageTextMsgEntitiy extends ImageTextMsgEntity {

    public MultiImageTextMsgEntitiy(ImageTextMsgEntity msgEntity) {
        super(msgEntity);
        attaches = msgEntity.attaches;
    }
}
