/*
 * Displays messages whose type has no dedicated provider. onCreateContentHolder picks a left or
 * right layout by view type and builds an UnKnowMsgHolder with the activity and a
 * LowVersionClickListener. onBindContent passes the entity to bindContent.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.LowVersionHelper.LowVersionClickListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.UnKnowMsgHolder;
import com.galvonex.im.chat.entity.UnKnowMsgEntitiy;

public class UnKnowMsgProvider extends MsgProvider<UnKnowMsgEntitiy, UnKnowMsgHolder> {

    /**
     * Handed to each UnKnowMsgHolder this provider creates.
     */
    private LowVersionClickListener unknownListener;

    public UnKnowMsgProvider(Activity activity, LowVersionClickListener unknownListener) {
        super(activity);
        this.unknownListener = unknownListener;
    }

    @Override
    protected void onBindContent(UnKnowMsgHolder holder, UnKnowMsgEntitiy item, MsgViewContext msgViewContext, int position) {
        // Only the UnKnowMsgEntitiy is bound, without the view context.
        holder.bindContent(item);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // negative view types are received messages, shown on the left
        View view = inflater.inflate(viewType <= -1 ? R.layout.message_left_unknow_item : R.layout.message_right_unknow_item, parent, false);
        return new UnKnowMsgHolder(activity, view, unknownListener);
    }
}
