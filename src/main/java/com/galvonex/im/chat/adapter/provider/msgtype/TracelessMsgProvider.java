/*
 * Displays traceless messages. onCreateContentHolder picks a left or right traceless layout by
 * view type and builds a TracelessMsgHolder with the activity and listener. onBindContent passes
 * only the entity to the holder's bind.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.TracelessMessageHelper.TracelessActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.TracelessMsgHolder;
import com.galvonex.im.chat.entity.TracelessMsgEntity;

public class TracelessMsgProvider extends MsgProvider<TracelessMsgEntity, TracelessMsgHolder> {

    /**
     * Handed to each TracelessMsgHolder at creation; nothing else here reads it.
     */
    private TracelessActionListener tracelessListener;

    public TracelessMsgProvider(Activity activity, TracelessActionListener tracelessListener) {
        super(activity);
        this.tracelessListener = tracelessListener;
    }

    @Override
    protected void onBindContent(TracelessMsgHolder holder, TracelessMsgEntity item, MsgViewContext msgViewContext, int position) {
        // The view context and position are not passed; the holder sees only the entity.
        holder.bind(item);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // negative view types are received messages, shown on the left
        View view = inflater.inflate(viewType <= -1 ? R.layout.message_left_traceless_item : R.layout.message_right_traceless_item, parent, false);
        return new TracelessMsgHolder(activity, view, tracelessListener);
    }
}
