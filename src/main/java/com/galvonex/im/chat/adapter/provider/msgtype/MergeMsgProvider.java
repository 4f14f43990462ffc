/*
 * Displays merged-message bubbles. onCreateContentHolder picks a left or right merge layout from
 * the view type and builds a MergeMsgHolder with the activity and merge listener. onBindContent
 * passes only the MergeMsgEntitiy to bindEntity, without the view context.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.MergeMsgClickHandler.MergeActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.MergeMsgHolder;
import com.galvonex.im.chat.entity.MergeMsgEntitiy;

public class MergeMsgProvider extends MsgProvider<MergeMsgEntitiy, MergeMsgHolder> {

    /**
     * Shared by every MergeMsgHolder this provider creates.
     */
    private MergeActionListener mergeListener;

    public MergeMsgProvider(Activity activity, MergeActionListener mergeListener) {
        super(activity);
        this.mergeListener = mergeListener;
    }

    @Override
    protected void onBindContent(MergeMsgHolder holder, MergeMsgEntitiy item, MsgViewContext msgViewContext, int position) {
        // Only the entity is bound; the view context and position are not forwarded.
        holder.bindEntity(item);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // negative view types are received messages, shown on the left
        View view = inflater.inflate(viewType <= -1 ? R.layout.message_left_merge_item : R.layout.message_right_merge_item, parent, false);
        return new MergeMsgHolder(activity, view, mergeListener);
    }
}
