/*
 * Shows each ActionItem as one row of the meeting_item_attendee_action layout, with the item's
 * label in the text view and its icon in the image view; the list and layout go to the
 * CommonAdapter base, and convert fills each row.
 */
package com.zennoria.meeting.call.ui.attendee.action

import android.content.Context
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.ui.action.ActionItem

class AttendeeActionAdapter(
    context: Context, datas: List<ActionItem>
) : CommonAdapter<ActionItem>(
    context,
    MeetingResources.LayoutRes.meeting_item_attendee_action, datas
) {

    /**
     * convert writes the text and the icon through one chained call on the same holder.
     */
    override fun convert(holder: ViewHolder, actionModel: ActionItem, position: Int) {
        holder.setText(
            MeetingResources.IdRes.meeting_item_attendee_action_text,
            actionModel.labelRes
        )
            .setImageResource(
                MeetingResources.IdRes.meeting_item_attendee_action_icon,
                actionModel.iconRes
            )
    }

}
