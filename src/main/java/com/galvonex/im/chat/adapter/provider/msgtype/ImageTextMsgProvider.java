/*
 * Displays image-and-text news messages. onCreateContentHolder always inflates one layout and
 * wraps it in an ImageTextMsgHolder holding the image-text listener. onBindContent calls the
 * holder's bindNews with the entity and view context.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.UrlClickHandler.ImageTextActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.ImageTextMsgHolder;
import com.galvonex.im.chat.entity.ImageTextMsgEntity;

public class ImageTextMsgProvider extends MsgProvider<ImageTextMsgEntity, ImageTextMsgHolder> {

    /**
     * Passed to each ImageTextMsgHolder at creation.
     */
    private ImageTextActionListener imageTextListener;

    public ImageTextMsgProvider(Activity activity, ImageTextActionListener imageTextListener) {
        super(activity);
        this.imageTextListener = imageTextListener;
    }


    @Override
    protected void onBindContent(ImageTextMsgHolder holder, ImageTextMsgEntity item, MsgViewContext msgViewContext, int position) {
        // The holder receives both the entity and the view context through bindNews.
        holder.bindNews(item, msgViewContext);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is not consulted, so received and sent news messages share this one layout and
        // have no left or right variant.
        View view = inflater.inflate(R.layout.message_image_text_item, parent, false);
        return new ImageTextMsgHolder(activity, view, imageTextListener);

    }
}
