/*
 * Shows the room's muted users, each with an unmute button, plus a switch for muting everyone, and
 * passes both actions to MuteUserViewModel. The activity keeps its own mutedUsers list and hands
 * it to BannedAdapter. It changes that list in place when the view model reports a full reload or
 * a single successful unmute, then notifies the adapter. The mute-all switch is only ever set from
 * muteAllLiveData.
 */
package com.zennoria.meeting.call.ui.main.live.mute

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity
import com.zennoria.meeting.call.ui.widget.MeetingItemLayout

class MuteUserActivity : ChildMeetingActivity<MuteUserViewModel>() {
    val mutedUsers: MutableList<MeetingUserStatusModel> = arrayListOf()
    override fun getTitleRes(): Int = MeetingResources.MeetingStrings.meeting_live_set_ban
    override fun initContent() {
        ViewClickBinder.bindThrottledClick(findViewById<MeetingItemLayout>(MeetingResources.IdRes.meeting_dialog_vs_ban_mute)!!) {
            viewModel.toggleMuteAll()
        }
        val bannedAdapter = BannedAdapter(
            context = this,
            datas = mutedUsers,
            onClickUnMuteListener = object : BannedAdapter.UnMuteListener {
                override fun onUnMute(model: MeetingUserStatusModel) {
                    // This screen only ever asks to unmute. The row is not removed here; it goes
                    // later, when unmutedUserIdLiveData reports the id.
                    viewModel.setUserMuted(userId = model.userId, muted = false)
                }
            }
        )
        findViewById<RecyclerView>(MeetingResources.IdRes.meeting_dialog_vs_ban_rv)!!.adapter =
            bannedAdapter
        viewModel.muteUsersLiveData.observeRawValue(this) {
            // A reload replaces the whole list, so a full data-set refresh is signalled instead of
            // per-item changes.
            mutedUsers.clear()
            mutedUsers.addAll(it)
            bannedAdapter.notifyDataSetChanged()
            updateEmptyState()
        }
        viewModel.unmutedUserIdLiveData.observeRawValue(this) { userId ->
            for (i in mutedUsers.indices) {
                // Only the first row with this id is removed. Returning right away matters because
                // removeAt shifts the later indices. An id that is not in the list leaves
                // everything unchanged.
                if (mutedUsers[i].userId == userId) {
                    mutedUsers.removeAt(i)
                    bannedAdapter.notifyItemRemoved(i)
                    updateEmptyState()
                    return@observeRawValue
                }
            }
        }
        viewModel.muteAllLiveData.observeRawValue(this) {
            findViewById<MeetingItemLayout>(MeetingResources.IdRes.meeting_dialog_vs_ban_mute)!!.setSwitchCheck(it)
        }
        // The load is requested only after all three observers are attached.
        viewModel.loadMuteUsers()
    }

    private fun updateEmptyState() {
        // INVISIBLE, not GONE, hides the muted-users header when the list is empty but keeps its
        // space in the layout.
        findViewById<MeetingItemLayout>(MeetingResources.IdRes.meeting_dialog_vs_ban_muted)!!
            .visibility = if (mutedUsers.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    override fun getViewModelClass(): Class<MuteUserViewModel> =
        MuteUserViewModel::class.java

    override fun getContentLayoutRes(): Int = MeetingResources.LayoutRes.meeting_dialog_vs_ban

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MuteUserActivity::class.java))
        }
    }
}
