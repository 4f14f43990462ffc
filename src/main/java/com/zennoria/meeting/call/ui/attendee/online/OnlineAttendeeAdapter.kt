/*
 * Renders online attendees with name, avatar, host badge, audio/video icons for linked users,
 * share status and, for hosts, the apply-to-speak controls. Root, agree and disagree taps go to an
 * OnItemActionListener. Each clickable view is tagged with its ViewHolder, so the listeners read
 * the holder's current adapterPosition and look up the model in getDatas at click time. Any
 * partial bind redraws only the status icons, and notifyLinkChanged triggers that for every row.
 * What is shown depends on the CallHelper and MeetingStateHolder singletons as they stand at bind
 * time.
 */
package com.zennoria.meeting.call.ui.attendee.online

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.utils.ImageLoader
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.main.MeetingStateHolder

/**
 * 表示类：与会人员的在线列表适配器。
 * 主要功能：维护在线人员列表，渲染用户昵称、头像、音视频和申请状态，并向外抛出交互回调。
 */
class OnlineAttendeeAdapter(context: Context, datas: List<MeetingUserStatusModel>) : CommonPayloadsAdapter<MeetingUserStatusModel>(
  context,
  R.layout.meeting_item_online, datas
) {
  /**
   * Each callback gets the adapter position at click time and the model at that position.
   */
  interface OnItemActionListener {

    fun onRootClick(pos: Int, model: MeetingUserStatusModel)
    fun onDisagreeClick(pos: Int, model: MeetingUserStatusModel)
    fun onAgreeClick(pos: Int, model: MeetingUserStatusModel)
  }

  /**
   * While this is null, taps are ignored.
   */
  private var listener: OnItemActionListener? = null

  private val onRootClick = View.OnClickListener {
    val holder = it.tag as ViewHolder
    val pos = holder.adapterPosition
    // A negative position means the holder has no data position any more, so the tap is dropped
    // instead of indexing the list.
    if (pos < 0) return@OnClickListener
    if (listener != null) {
      listener!!.onRootClick(
        pos, getDatas()[pos]
      )
    }
  }
  private val onDisagreeClick = View.OnClickListener {
    val holder = it.tag as ViewHolder
    val pos = holder.adapterPosition
    if (pos < 0) return@OnClickListener
    if (listener != null) {
      listener!!.onDisagreeClick(
        pos, getDatas()[pos]
      )
    }
  }
  private val onAgreeClick = View.OnClickListener {
    val holder = it.tag as ViewHolder
    val pos = holder.adapterPosition
    if (pos < 0) return@OnClickListener
    if (listener != null) {
      listener!!.onAgreeClick(
        pos, getDatas()[pos]
      )
    }
  }

  private fun updateStatusIcons(
    holder: ViewHolder,
    model: MeetingUserStatusModel
  ) {
    //连麦时的音视频状态
    if (model.isConMike) {
      // In an audio meeting the camera icon is hidden whatever isHadVideo says.
      if (CallHelper.getInstance().isAudioMeeting) {
        holder.setVisible(
          R.id.meeting_item_online_camera, false
        )
      } else {
        holder.setVisible(
          R.id.meeting_item_online_camera, true
        ).setImageResource(
          R.id.meeting_item_online_camera,
          if (model.isHadVideo) R.drawable.camera_linear else R.drawable.meeting_cameraoff_linear
        )
      }
      holder.setVisible(
        R.id.meeting_item_online_mike, true
      ).setImageResource(
        R.id.meeting_item_online_mike,
        if (model.isHadAudio) R.drawable.meeting_list_microphone_on else R.drawable.meeting_list_microphone_off
      )

      // The apply view is hidden here, but the host block below can show it again; for example, a
      // linked user with isApplyMike set, seen by a host, ends up with camera, mike and apply all
      // visible.
      holder.setVisible(
        R.id.meeting_item_online_apply, false
      )
    } else {
      // A user who is not linked shows none of the three icons.
      holder.setVisible(
        R.id.meeting_item_online_camera, false
      ).setVisible(
        R.id.meeting_item_online_mike, false
      ).setVisible(
        R.id.meeting_item_online_apply, false
      )
    }

    //共享图标
    when {
      // File sharing is checked first, so a user matching both shows the file-sharing label.
      MeetingStateHolder.getInstance().isShareUser(model.userId) -> {
        holder.setTextRes(
          R.id.meeting_item_online_share_status,
          R.string.meeting_share_file_ing
        ).setVisible(
          R.id.meeting_item_online_share_status, true
        )
      }
      MeetingStateHolder.getInstance().isSecondaryUser(model.userId) -> {
        holder.setTextRes(
          R.id.meeting_item_online_share_status,
          R.string.meeting_share_screen_ing
        ).setVisible(
          R.id.meeting_item_online_share_status, true
        )
      }
      else -> {
        holder.setVisible(
          R.id.meeting_item_online_share_status, false
        )
      }
    }

    // For hosts, a pending apply replaces the more button with the hand-up and apply views. For
    // non-hosts these views are not touched here; the full convert sets them instead.
    if (CallHelper.getInstance()
        .isHost
    ) {
      if (model.isApplyMike) {
        holder.setVisible(
          R.id.meeting_item_online_more, false
        ).setVisible(
          R.id.meeting_item_online_hand_up, true
        ).setVisible(
          R.id.meeting_item_online_apply, true
        )
      } else {
        holder.setVisible(
          R.id.meeting_item_online_more, true
        ).setVisible(
          R.id.meeting_item_online_hand_up, false
        ).setVisible(
          R.id.meeting_item_online_apply, false
        )
      }
    }


  }

  /**
   * The status icons are drawn first; then the root view is tagged with the holder so onRootClick
   * can resolve the row.
   */
  override fun convert(holder: ViewHolder, model: MeetingUserStatusModel, position: Int) {
    updateStatusIcons(holder, model)
    holder.setTag(
      R.id.meeting_item_online_root,
      holder
    ).setOnClickListener(
      R.id.meeting_item_online_root,
      onRootClick
    )
    // Agree and disagree are wired only for hosts; for everyone else their taps are never bound
    // here.
    if (CallHelper.getInstance()
        .isHost
    ) {
      holder.setTag(
        R.id.meeting_item_online_agree, holder
      ).setOnClickListener(
        R.id.meeting_item_online_agree, onAgreeClick
      )
      holder.setTag(
        R.id.meeting_item_online_disagree, holder
      ).setOnClickListener(
        R.id.meeting_item_online_disagree, onDisagreeClick
      )
    } else {

      // Non-hosts always see the more button and never the hand-up view.
      holder.setVisible(
        R.id.meeting_item_online_more, true
      )
      holder.setVisible(
        R.id.meeting_item_online_hand_up, false
      )
    }

    // The host badge shows only when CallHelper identifies this row's user as the host.
    holder.setText(
      R.id.meeting_item_online_name,
      model.personName
    ).setVisible(
      R.id.meeting_item_online_iv_host,
      CallHelper.getInstance().isHost(model.userId)
    )

    ImageLoader.fromContext(mContext).withSpec(model.personAvatar).asAvatar().into(
      holder.getView<ImageView>(
        R.id.meeting_item_online_avatar
      )
    )
  }

  override fun convert(
    holder: ViewHolder,
    model: MeetingUserStatusModel,
    position: Int,
    payloads: List<Any>
  ) {
    // Every payload, whatever its key, triggers the same status redraw; name, avatar and listeners
    // keep their earlier binding.
    updateStatusIcons(holder, model)
  }


  fun setListener(listener: OnItemActionListener?) {
    this.listener = listener
  }

  fun notifyLinkChanged() {
    // The range covers every row, so each one gets a partial bind; with an empty list nothing is
    // notified.
    notifyItemRangeChanged(0, getDatas().size, "PAYLOAD_LINK")
  }

  companion object {}
}
