/*
 * Binds invited guests to rows that show a rounded avatar, a name and a calling marker. Each row
 * also has a looping loading animation that plays only while `isLocalInviting` is true.
 */
package com.zennoria.meeting.call.ui.main.video

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.utils.ImageLoader
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.request.MeetingUserStatusModel

class MainGuestAdapter(
    private val fragment: Fragment,
    datas: List<MeetingUserStatusModel>
) : CommonAdapter<MeetingUserStatusModel>(
    fragment.context,
    R.layout.meeting_item_main_guest,
    datas
) {

    companion object {}

    override fun convert(holder: ViewHolder, model: MeetingUserStatusModel, position: Int) {
        ImageLoader.fromFragment(fragment)
            .appendSpec(model.personAvatar)
            .cornerRadius(R.dimen.meeting_dp_4)
            .placeholder(R.drawable.meeting_rect_avatar, true)
            .into(holder.getView(R.id.meeting_item_main_guest_avatar))
        holder.getView<ImageView>(R.id.meeting_item_main_guest_loading).also {
            // This assumes the loading view's drawable is an `AnimationDrawable`; any other
            // drawable throws a `ClassCastException`.
            val drawable = it.drawable as AnimationDrawable
            // Checking `isRunning` first keeps a rebound row from restarting its animation at
            // frame one, or stopping one that is already idle.
            val hasStarted = drawable.isRunning
            if (model.isLocalInviting) {
                if (!hasStarted) {
                    drawable.start()
                }
                it.isVisible = true
            } else {
                if (hasStarted) {
                    drawable.stop()
                }
                // The animation is stopped before it is hidden, so recycled rows don't keep
                // animating out of sight.
                it.isVisible = false
            }
        }
        holder.setText(R.id.meeting_item_main_guest_name, model.personName)
        holder.setVisible(R.id.meeting_item_main_guest_calling, model.isCalling)
    }

}
