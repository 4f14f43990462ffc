/*
 * Supplies rows for business-card messages. It picks a left or right card layout from the view
 * type, wraps the layout in a BusinessCardMsgHolder wired to the card callback, and passes each
 * entity with its view context to that holder for binding.
 */
package com.galvonex.im.chat.adapter.provider.msgtype.card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.BusinessCardHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.appShareMsg.BusinessCardMsgHolder;
import com.galvonex.im.chat.entity.appShareMsg.BusinessCardMsgEntity;

/**
 * 名片消息
 */

public class BusinessCardMsgProvider extends MsgProvider<BusinessCardMsgEntity, BusinessCardMsgHolder> {
    /**
     * Shared by all holders made here and only assigned in the constructor.
     */
    private BusinessCardHandler.BusinessCardCallback listener;

    public BusinessCardMsgProvider(Activity activity,
                                   BusinessCardHandler.BusinessCardCallback listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onBindContent(BusinessCardMsgHolder holder, BusinessCardMsgEntity t, MsgViewContext ctx, int position) {
        holder.bindEntity(t,ctx);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Exactly -1 selects the left card layout; any other value, such as 0 or -2, selects the
        // right one.
        int layout = viewType == -1 ? R.layout.message_left_business_card : R.layout.message_right_business_card;
        View view = inflater.inflate(layout, parent, false);
        return new BusinessCardMsgHolder(activity, view, listener);
    }
}
