/*
 * Lets the user choose one of two viewing scopes for the room and turn forwarding and connection
 * display on or off. Each click only asks SetPrivacyViewModel to send a request. Every check mark
 * and switch is redrawn from the single privacyLiveData observer, so the screen shows the last
 * MeetingPrivacy the view model published, not the tap itself. Loading starts only after that
 * observer is attached.
 */
package com.zennoria.meeting.call.ui.main.live.privacy

import android.app.Activity
import android.content.Intent
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity
import com.zennoria.meeting.call.ui.widget.MeetingItemLayout

class SetPrivacyActivity : ChildMeetingActivity<SetPrivacyViewModel>() {
    override fun getTitleRes(): Int = MeetingResources.MeetingStrings.meeting_live_set_privacy

    override fun initContent() {
        ViewClickBinder.bindThrottledClick(findViewById<MeetingItemLayout>(
            MeetingResources.IdRes.meeting_dialog_vs_privacy_look_all
        )!!) {
            // The two scope rows send separate requests with lookAll true or false. Neither check
            // mark changes until the view model publishes the updated privacy.
            viewModel.updatePrivacy(lookAll = true)
        }
        ViewClickBinder.bindThrottledClick(findViewById<MeetingItemLayout>(
            MeetingResources.IdRes.meeting_dialog_vs_privacy_look_link
        )!!) {
            viewModel.updatePrivacy(lookAll = false)
        }
        ViewClickBinder.bindThrottledClick(findViewById<MeetingItemLayout>(MeetingResources.IdRes.meeting_dialog_vs_privacy_forward)!!) {
            // The view model works out the new value from its own copy of the privacy, so this
            // click carries no state.
            viewModel.toggleForward()
        }
        ViewClickBinder.bindThrottledClick(findViewById<MeetingItemLayout>(MeetingResources.IdRes.meeting_dialog_vs_privacy_apply)!!) {
            viewModel.toggleDisplayConnect()
        }
        viewModel.privacyLiveData.observeRawValue(this) {
            findViewById<MeetingItemLayout>(MeetingResources.IdRes.meeting_dialog_vs_privacy_look_all)!!.setSelectCheck(it.isPrivate())
            findViewById<MeetingItemLayout>(MeetingResources.IdRes.meeting_dialog_vs_privacy_look_link)!!.setSelectCheck(!it.isPrivate())
            // A null forward or displayConnect counts as on, matching the toggle rule in
            // SetPrivacyViewModel. Only an explicit 0 shows a switch as off.
            findViewById<MeetingItemLayout>(MeetingResources.IdRes.meeting_dialog_vs_privacy_forward)!!.setSwitchCheck(it.forward == null || it.forward != 0)
            findViewById<MeetingItemLayout>(MeetingResources.IdRes.meeting_dialog_vs_privacy_apply)!!.setSwitchCheck(it.displayConnect == null || it.displayConnect != 0)
        }
        viewModel.loadPrivacy()
    }

    override fun getViewModelClass(): Class<SetPrivacyViewModel> =
        SetPrivacyViewModel::class.java

    override fun getContentLayoutRes(): Int = MeetingResources.LayoutRes.meeting_dialog_vs_privacy

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SetPrivacyActivity::class.java))
        }
    }
}
