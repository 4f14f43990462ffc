/*
 * Displays multi-article image-text messages. onCreateContentHolder always inflates one layout and
 * builds a MultiImageTextHolder with the activity and image-text listener. onBindContent passes
 * the entity and its view context to bindImageText.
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
import com.galvonex.im.chat.adapter.viewholder.MultiImageTextHolder;
import com.galvonex.im.chat.entity.MultiImageTextMsgEntitiy;

public class MultiImageTextMsgProvider extends MsgProvider<MultiImageTextMsgEntitiy, MultiImageTextHolder> {

    /**
     * Passed to every MultiImageTextHolder created here. ImageTextMsgProvider takes the same
     * listener type.
     */
    private ImageTextActionListener imageTextListener;

    public MultiImageTextMsgProvider(Activity activity, ImageTextActionListener imageTextListener) {
        super(activity);
        this.imageTextListener = imageTextListener;
    }

    @Override
    protected void onBindContent(MultiImageTextHolder holder, MultiImageTextMsgEntitiy item, MsgViewContext msgViewContext, int position) {
        // Forwards the view context along with the entity.
        holder.bindImageText(item, msgViewContext);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is not read, so one layout serves both received and sent messages.
        View view = inflater.inflate(R.layout.message_multi_image_text_item, parent, false);
        return new MultiImageTextHolder(activity, view, imageTextListener);
    }
}
