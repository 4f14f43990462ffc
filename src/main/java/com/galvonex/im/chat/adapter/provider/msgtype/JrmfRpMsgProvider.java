/*
 * Displays messages of this red-packet entity type. onCreateContentHolder inflates the red-packet
 * layout and wraps it in a JrmfRpMsgHolder with the listener. onBindContent passes only the entity
 * to bindRedPaper.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.ChatMsgClickHub.JrmfRpActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.JrmfRpMsgHolder;
import com.galvonex.im.chat.entity.JrmfRpMsgEntity;

public class JrmfRpMsgProvider extends MsgProvider<JrmfRpMsgEntity, JrmfRpMsgHolder> {

    /**
     * Typed on View and JrmfRpMsgEntity, so callbacks get the clicked view and the message entity.
     * It is given to each holder created here.
     */
    private JrmfRpActionListener<View, JrmfRpMsgEntity> jrmfRpListener;

    public JrmfRpMsgProvider(Activity activity, JrmfRpActionListener<View, JrmfRpMsgEntity> jrmfRpListener) {
        super(activity);
        this.jrmfRpListener = jrmfRpListener;
    }

    @Override
    protected void onBindContent(JrmfRpMsgHolder holder, JrmfRpMsgEntity item, MsgViewContext msgViewContext, int position) {
        holder.bindRedPaper(item);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is ignored. This is the same layout RedPacketMsgProvider inflates.
        View view = inflater.inflate(R.layout.message_redpacket_item, parent, false);
        // The holder is built without the activity, from the view and listener only.
        return new JrmfRpMsgHolder(view, jrmfRpListener);
    }
}
