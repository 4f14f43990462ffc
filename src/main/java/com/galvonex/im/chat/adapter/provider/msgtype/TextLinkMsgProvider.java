/*
 * Displays text-link notices in a centered layout. onCreateContentHolder always inflates the
 * middle text-link item and builds a TextLinkMsgHolder with the activity and listener.
 * onBindContent passes only the entity to bindTextLink.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.TagClickHandler.TextLinkActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.TextLinkMsgHolder;
import com.galvonex.im.chat.entity.TextLinkMsgEntity;

public class TextLinkMsgProvider extends MsgProvider<TextLinkMsgEntity, TextLinkMsgHolder> {

    /**
     * Handed to every TextLinkMsgHolder this provider creates.
     */
    private TextLinkActionListener textLinkListener;

    public TextLinkMsgProvider(Activity activity, TextLinkActionListener textLinkListener) {
        super(activity);
        this.textLinkListener = textLinkListener;
    }

    @Override
    protected void onBindContent(TextLinkMsgHolder holder, TextLinkMsgEntity item, MsgViewContext msgViewContext, int position) {
        // Only the entity is bound; the view context is not passed on.
        holder.bindTextLink(item);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is not read, so received and sent links share one centered layout.
        View view = inflater.inflate(R.layout.message_middle_textlink_item, parent, false);
        return new TextLinkMsgHolder(activity, view, textLinkListener);
    }
}
