/*
 * Recycler adapter that binds each ActionItem into the meeting_item_action layout, colouring one
 * text view from the item's textRes and filling it from labelRes.
 */
package com.zennoria.meeting.call.ui.action;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.call.MeetingResources;

import java.util.List;

public class ActionAdapter extends CommonAdapter<ActionItem> {

    public ActionAdapter(Context context, List<ActionItem> actions) {
        super(context, MeetingResources.layout.meeting_item_action, actions);
    }

    @Override
    protected void convert(final ViewHolder holder, ActionItem actionItem, int position) {
        // Both calls target the same view id and are chained because setTextColorRes returns the
        // holder; the colour is set before the text.
        holder.setTextColorRes(MeetingResources.id.meeting_item_action_text, actionItem.getTextRes()).setText(MeetingResources.id.meeting_item_action_text, actionItem.getLabelRes());
    }
}
