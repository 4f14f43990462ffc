/*
 * Forwards an image message tap to ChatActivity's image preview with a null second argument; in
 * any other activity the tap does nothing.
 */
package com.galvonex.im.chat.adapter.action;

import com.galvonex.im.chat.entity.ImageMsgEntity;
import com.galvonex.im.chat.ui.ChatActivity;

public class ImageMsgClickHandler {

    private ChatMsgClickHub hub;

    public ImageMsgClickHandler(ChatMsgClickHub hub) {
        this.hub = hub;
    }

    /**
     * Reads the hub's activity at tap time, so it follows whatever mActivity holds then.
     */
    public ImageActionListener clickListener = new ImageActionListener() {
        @Override
        public void onImageClick(ImageMsgEntity entity) {
            if (hub.mActivity instanceof ChatActivity) {
                ((ChatActivity) hub.mActivity).previewImages(entity, null);
            }
        }


    };


    public interface ImageActionListener {
        void onImageClick(ImageMsgEntity entity);
    }
}
