/*
 * Displays app-share messages. onCreateContentHolder picks a left or right share layout from the
 * view type and builds an AppShareMsgHolder that holds the share listener. onBindContent hands
 * only the entity to the holder, without the view context or position.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.AppShareHandler.AppShareActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.AppShareMsgHolder;
import com.galvonex.im.chat.entity.AppShareMsgEntity;

public class AppShareMsgProvider extends MsgProvider<AppShareMsgEntity, AppShareMsgHolder> {

    /**
     * Given to each AppShareMsgHolder at creation; nothing else in this class reads it.
     */
    private AppShareActionListener appShareListener;

    public AppShareMsgProvider(Activity activity, AppShareActionListener appShareListener) {
        super(activity);
        this.appShareListener = appShareListener;
    }

    @Override
    protected void onBindContent(AppShareMsgHolder holder, AppShareMsgEntity item, MsgViewContext msgViewContext, int position) {
        holder.bind(item);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // negative view types are received messages, shown on the left
        View view = inflater.inflate(viewType <= -1 ? R.layout.message_share_msg_item : R.layout.message_share_msg_right_item, parent, false);
        return new AppShareMsgHolder(activity, view, appShareListener);
    }
}
