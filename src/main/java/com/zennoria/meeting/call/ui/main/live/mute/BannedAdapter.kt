/*
 * Binds each muted user's name and avatar into a list row and turns a tap on the row's cancel view
 * into an UnMuteListener callback. During convert the row's model is stored as the cancel view's
 * tag. One shared click listener reads that tag back, so the callback gets the model last bound to
 * the tapped view.
 */
package com.zennoria.meeting.call.ui.main.live.mute

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.melvenix.android.image.ImageLoaderUtils
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.request.MeetingUserStatusModel

class BannedAdapter(
    context: Context,
    datas: List<MeetingUserStatusModel>,
    onClickUnMuteListener: UnMuteListener
) : CommonAdapter<MeetingUserStatusModel>(
    context,
    MeetingResources.LayoutRes.meeting_item_banned,
    datas
) {
    /**
     * One listener instance serves every row. The cast assumes convert has already tagged the
     * clicked view with a MeetingUserStatusModel.
     */
    private val onClickListener = View.OnClickListener { v: View ->
        val meetingUserStatusModel = v.tag as MeetingUserStatusModel
        onClickUnMuteListener.onUnMute(meetingUserStatusModel)
    }

    override fun convert(holder: ViewHolder, model: MeetingUserStatusModel, pos: Int) {
        holder.apply {
            setText(MeetingResources.IdRes.meeting_item_banned_name, model.personName)
            ImageLoaderUtils.displayDefaultPeopleImage(
                this@BannedAdapter.mContext,
                ImageLoaderUtils.appendSpecParam(model.personAvatar, 180),
                getView<ImageView>(MeetingResources.IdRes.meeting_item_banned_avatar)
            )
            // The tag is set again on every bind, so a recycled view always points at its current
            // model, not the one it showed before.
            setTag(MeetingResources.IdRes.meeting_item_banned_cancel, model)
                .setOnClickListener(MeetingResources.IdRes.meeting_item_banned_cancel, onClickListener)
        }
    }

    interface UnMuteListener {
        fun onUnMute(model: MeetingUserStatusModel)
    }
}
