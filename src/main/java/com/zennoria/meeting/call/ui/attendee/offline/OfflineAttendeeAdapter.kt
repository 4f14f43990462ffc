/*
 * Binds each offline attendee row with the attendee's name, avatar, and either an "inviting"
 * marker or an invite button, and passes invite-button taps to the callback given at construction.
 * A full bind stores the row's model as the invite button's tag, so one shared click listener can
 * tell which attendee was tapped. A partial bind only redraws the invite toggle, and only when a
 * Bundle payload carries the inviting key.
 */
package com.zennoria.meeting.call.ui.attendee.offline

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.utils.ImageLoader
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.MeetingUserStatusModel

/**
 * 表示类：线下与会人员列表的适配器。
 * 主要功能：绑定线下人员数据和邀请状态的 UI，并响应邀请按钮点击事件。
 */
class OfflineAttendeeAdapter(
  context: Context, datas: List<MeetingUserStatusModel>,
  onInviteListener: (MeetingUserStatusModel) -> Unit
) : CommonPayloadsAdapter<MeetingUserStatusModel>(
  context,
  R.layout.meeting_item_offline, datas
) {

  private val inviteListener: (MeetingUserStatusModel) -> Unit = onInviteListener

  /**
   * One listener serves every row; it reads the model from the button tag that the full convert
   * sets.
   */
  private val onClickListener = View.OnClickListener { view ->
    val model = view.tag as MeetingUserStatusModel
    inviteListener(model)
  }

  private fun updateInviteState(holder: ViewHolder, model: MeetingUserStatusModel) {

    // A row counts as inviting if the model reports an invite still pending for CallHelper's
    // delay, or if its local invite flag is set; exactly one of the two views is shown.
    val inviteStatus =
      model.isInviting(CallHelper.getInstance().timeDelay) || model.isLocalInviting
    holder.setVisible(
      R.id.meeting_item_offline_inviting, inviteStatus
    ).setVisible(
      R.id.meeting_item_offline_invite, !inviteStatus
    )
  }

  override fun convert(holder: ViewHolder, model: MeetingUserStatusModel, position: Int) {
    holder.setText(
      R.id.meeting_item_offline_name,
      model.personName
    ).setTag(
      R.id.meeting_item_offline_invite, model
    ).setOnClickListener(
      R.id.meeting_item_offline_invite, onClickListener
    )
    updateInviteState(holder, model)
    ImageLoader.fromContext(mContext).asAvatar().withSpec(model.personAvatar).into(
      holder.getView<ImageView>(
        R.id.meeting_item_offline_avatar
      )
    )

  }

  override fun convert(
    holder: ViewHolder,
    model: MeetingUserStatusModel,
    position: Int,
    payloads: List<Any>
  ) {
    payloads.forEach {
      // Payloads of any other type or key change nothing in the row during this partial bind.
      if (it is Bundle && it.containsKey("PAYLOAD_INVITING")) {
        updateInviteState(holder, model)
      }
    }
  }
}
