package com.galvonex.im.chat.entity;

import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * Video message: the file fields of the video, and the progress of its compression and upload
 * while it is being sent.
 */
public class VideoMsgEntity extends FileMsgEntity {
    public boolean bCompressing;

    public VideoMsgEntity() {
        super();
    }

    public VideoMsgEntity(RecMessageItem recMessageItem) {
        super(recMessageItem);
    }
}
