/*
 * Shows meeting participants as tiles and sizes each tile and its avatar from a shared
 * `itemHeight`. The base adapter does the rest of the binding. `itemHeight` starts at the screen
 * width in pixels. A caller that changes it must call `setItemHeight` first and then
 * `refreshSpanItems`. This resends a `PAYLOAD_SPAN` partial update to every row, and
 * `convertExtra` reapplies the size without a full rebind. The camera is skipped for the user
 * whose uid matches `CallHelper`'s `fullScreenUid`.
 */
package com.zennoria.meeting.call.ui.main.video

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import com.melvenix.android.util.ResourceUtils
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.utils.ImageLoader
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.adapter.AbsConMikePayloadsAdapter

class MainConMikeAdapter(
    context: Context,
    datas: List<MeetingUserStatusModel>
) : AbsConMikePayloadsAdapter(context, R.layout.meeting_item_linked, datas) {

    companion object {}

    /**
     * Until `setItemHeight` runs, each tile is as tall as the screen is wide.
     */
    private var itemHeight = ResourceUtils.ScreenUtils.getDisplayMetrics().widthPixels
    /**
     * Unlike `itemHeight`, this stays fixed and is used as the avatar load size in `loadAvatar`.
     */
    private val screenWidth = ResourceUtils.ScreenUtils.getDisplayMetrics().widthPixels

    override fun convert(holder: ViewHolder, model: MeetingUserStatusModel, position: Int) {
        super.convert(holder, model, position)
        resizeItem(holder, model)
        holder.setText(R.id.meeting_item_linked_name, model.personName)
    }

    override fun convertExtra(
        holder: ViewHolder,
        model: MeetingUserStatusModel,
        position: Int,
        payload: Bundle
    ) {
        super.convertExtra(holder, model, position, payload)
        // Only the span payload resizes the item; every other payload is left to the base class.
        if (payload.containsKey("PAYLOAD_SPAN")) {
            resizeItem(holder, model)
        }
    }

    /**
     * 根据itemHeight调整ITEM及头像尺寸
     */
    private fun resizeItem(holder: ViewHolder, model: MeetingUserStatusModel) {
        holder.convertView.also { view ->
            view.layoutParams?.also { lp ->
                if (lp.height != itemHeight) {
                    lp.height = itemHeight
                    view.layoutParams = lp
                }
            }
        }
        holder.getView<ImageView>(R.id.meeting_item_linked_iv_avatar).also { view ->
            view.layoutParams?.also { lp ->
                if (lp.width != itemHeight) {
                    lp.width = itemHeight
                    lp.height = itemHeight
                    view.layoutParams = lp
                }
            }
        }
    }

    override fun loadAvatar(ivAvatar: ImageView, imgUrl: String) {
        ImageLoader.fromContext(mContext)
            .appendSpec(imgUrl)
            .cornerRadius(R.dimen.meeting_dp_2)
            .override(screenWidth)
            .placeholder(R.drawable.meeting_rect_avatar, true)
            .into(ivAvatar)
    }

    override fun isCircleVideo(): Boolean = false

    override fun getVideoContainerId(): Int = R.id.meeting_item_linked_vvc

    override fun getAvatarViewId(): Int = R.id.meeting_item_linked_iv_avatar

    override fun getStatViewId(): Int = R.id.meeting_item_linked_debug

    override fun getCallingViewId(): Int = R.id.meeting_item_linked_calling

    override fun getVolumeViewId(): Int = R.id.meeting_item_linked_mvv

    override fun shouldSkipCamera(
        viewHolder: ViewHolder,
        meetingUserStatusModel: MeetingUserStatusModel
    ): Boolean {
        // `TextUtils.equals` also counts two nulls as equal.
        return TextUtils.equals(
            meetingUserStatusModel.uid,
            CallHelper.getInstance().fullScreenUid
        )
    }

    fun refreshSpanItems() {
        // Covers positions 0 to `datas.size - 1`, which is the whole list.
        notifyItemRangeChanged(0, datas.size, AbsConMikePayloadsAdapter.createPayload("PAYLOAD_SPAN"))
    }

    fun setItemHeight(itemHeight: Int) {
        // This does not redraw anything on its own; follow it with `refreshSpanItems`.
        this.itemHeight = itemHeight
    }

}
