/*
 * Displays mini-program share messages. onCreateContentHolder inflates a left or right
 * mini-program layout by view type and builds a MiniProgramMsgHolder with the listener.
 * onBindContent forwards the entity and view context to bindMiniProgramMsg.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.MiniProgramActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.MiniProgramMsgHolder;
import com.galvonex.im.chat.entity.MiniProgramMsgEntity;

public class MiniProgramMsgProvider extends MsgProvider<MiniProgramMsgEntity, MiniProgramMsgHolder> {

    /**
     * Handed to each MiniProgramMsgHolder at creation.
     */
    private MiniProgramActionListener miniProgramListener;

    public MiniProgramMsgProvider(Activity activity, MiniProgramActionListener miniProgramListener) {
        super(activity);
        this.miniProgramListener = miniProgramListener;
    }

    @Override
    protected void onBindContent(MiniProgramMsgHolder holder, MiniProgramMsgEntity item, MsgViewContext msgViewContext, int position) {
        holder.bindMiniProgramMsg(item, msgViewContext);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // view type -1 is a received message, shown on the left
        View view = inflater.inflate(viewType == -1 ? R.layout.mini_program_msg_left_item : R.layout.mini_program_msg_right_item, parent, false);
        // The holder gets only the view and listener, not the activity.
        return new MiniProgramMsgHolder(view, miniProgramListener);
    }
}
