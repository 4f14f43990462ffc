/*
 * Displays system notices in a centered layout. onCreateContentHolder always inflates the middle
 * system item and builds a SystemMsgHolder with the activity and listener. onBindContent passes
 * the entity, a looked-up position and the view context.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.SystemMsgClickHandler.SystemActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.systemMsg.SystemMsgHolder;
import com.galvonex.im.chat.entity.SystemMsgEntity;

public class SystemMsgProvider extends MsgProvider<SystemMsgEntity, SystemMsgHolder> {

    /**
     * Passed to each SystemMsgHolder at creation.
     */
    private SystemActionListener systemListener;

    public SystemMsgProvider(Activity activity, SystemActionListener systemListener) {
        super(activity);
        this.systemListener = systemListener;
    }

    @Override
    protected void onBindContent(SystemMsgHolder holder, SystemMsgEntity item, MsgViewContext msgViewContext, int position) {
        // The position given here comes from positionOf on the holder's frame holder, not from the
        // position parameter.
        holder.bindEntity(item, positionOf(holder.getFrameHolder()), msgViewContext);
    }


    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is ignored, so every system message uses the same centered layout.
        View view = inflater.inflate(R.layout.message_middle_system_item, parent, false);
        return new SystemMsgHolder(activity, view, systemListener);
    }
}
