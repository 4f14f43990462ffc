/*
 * Displays image messages. onCreateContentHolder chooses a left or right image layout by view type
 * and builds an ImageMsgHolder with the activity and image listener. onBindContent forwards the
 * entity together with its view context.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.ImageMsgClickHandler.ImageActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.ImageMsgHolder;
import com.galvonex.im.chat.entity.ImageMsgEntity;

public class ImageMsgProvider extends MsgProvider<ImageMsgEntity, ImageMsgHolder> {

    /**
     * Shared by every ImageMsgHolder created here; it is stored only to pass to those holders.
     */
    private ImageActionListener imageListener;

    public ImageMsgProvider(Activity activity, ImageActionListener imageListener) {
        super(activity);
        this.imageListener = imageListener;
    }

    @Override
    protected void onBindContent(ImageMsgHolder holder, ImageMsgEntity item, MsgViewContext msgViewContext, int position) {
        // The view context travels with the entity, so the holder gets more than the message
        // itself.
        holder.bindMessage(item, msgViewContext);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // negative view types are received messages, shown on the left
        View view = inflater.inflate(viewType <= -1 ? R.layout.message_left_image_item : R.layout.message_right_image_item, parent, false);
        return new ImageMsgHolder(activity, view, imageListener);
    }
}
