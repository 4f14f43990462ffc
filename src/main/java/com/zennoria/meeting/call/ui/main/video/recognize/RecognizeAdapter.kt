/*
 * Binds each caption row: the full bind sets the caption text and loads the speaker's avatar into
 * the row's ImageView through ImageLoader tied to the fragment. The payload bind only rewrites the
 * text. It pairs with RecognizeDiffCallback, whose non-null change payload lets a growing caption
 * refresh without reloading its avatar.
 */
package com.zennoria.meeting.call.ui.main.video.recognize

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.utils.ImageLoader
import com.zennoria.meeting.call.MeetingResources

internal class RecognizeAdapter(
    private val fragment: Fragment,
    datas: List<RecognizeModel>
) : CommonPayloadsAdapter<RecognizeModel>(
    fragment.requireContext(),
    MeetingResources.LayoutRes.meeting_item_recognize,
    datas
) {
    override fun convert(holder: ViewHolder, item: RecognizeModel, position: Int) {
        holder.setText(MeetingResources.IdRes.meeting_item_recognize_tv, item.showText)
        val avatarId = item.data.avatar
        // item.data.avatar is passed to the loader unchanged and shown in avatar form.
        val request = ImageLoader.with(fragment).load(avatarId).asAvatar()
        request.into(
            holder.getView(MeetingResources.IdRes.meeting_item_recognize_avatar) as ImageView
        )
    }

    override fun convertPayloads(
        holder: ViewHolder,
        item: RecognizeModel,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // 只刷新文本
        holder.setText(MeetingResources.IdRes.meeting_item_recognize_tv, item.showText)
    }
}
