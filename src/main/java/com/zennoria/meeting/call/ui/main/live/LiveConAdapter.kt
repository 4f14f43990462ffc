/*
 * Adapts the con-mike payload adapter base to the live speaker item layout. convert adds the
 * person's name after the base binding. The overrides supply the view ids that the base class
 * binds into and the avatar loader it calls.
 */
package com.zennoria.meeting.call.ui.main.live

import android.content.Context
import android.widget.ImageView
import com.melvenix.android.image.ImageLoaderUtils
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.adapter.AbsConMikePayloadsAdapter

/**
 * description: 会议发言人员 adapter
 */
class LiveConAdapter(
    context: Context,
    datas: MutableList<MeetingUserStatusModel>
) : AbsConMikePayloadsAdapter(context, R.layout.meeting_item_live_con, datas) {

    override fun convert(
        holder: ViewHolder,
        model: MeetingUserStatusModel,
        position: Int
    ) {
        // The base binding runs first, so the name set here is applied after it.
        super.convert(holder, model, position)
        holder.setText(R.id.meeting_item_live_con_name, model.personName)
    }

    /**
     * Loads the avatar with meeting_rect_avatar as the default drawable.
     */
    override fun loadAvatar(ivAvatar: ImageView, imgUrl: String) {
        ImageLoaderUtils.displayImageWithDefault(
            mContext,
            imgUrl,
            ivAvatar,
            R.drawable.meeting_rect_avatar
        )
    }

    override fun getVideoContainerId(): Int {
        return R.id.meeting_item_live_con_vvc
    }

    override fun getAvatarViewId(): Int {
        return R.id.meeting_item_live_con_avatar
    }

    override fun getStatViewId(): Int {
        return R.id.meeting_item_live_con_debug
    }

    override fun getCallingViewId(): Int {
        // Returns 0 instead of an R.id value from this layout.
        return 0
    }

    override fun getVolumeViewId(): Int {
        return R.id.meeting_item_live_con_mvv
    }

}
