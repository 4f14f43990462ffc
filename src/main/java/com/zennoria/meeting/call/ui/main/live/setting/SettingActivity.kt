/*
 * Shows a settings screen whose three items open the title, privacy and mute screens, and keeps
 * the current meeting title shown as the title item's tip. The tip text comes from
 * SettingViewModel.titleLiveData2, which that view model keeps in step with title changes reported
 * by CallHelper.
 */
package com.zennoria.meeting.call.ui.main.live.setting

import android.app.Activity
import android.content.Intent
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources.IdRes
import com.zennoria.meeting.call.MeetingResources.LayoutRes
import com.zennoria.meeting.call.MeetingResources.MeetingStrings
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity
import com.zennoria.meeting.call.ui.main.live.mute.MuteUserActivity
import com.zennoria.meeting.call.ui.main.live.privacy.SetPrivacyActivity
import com.zennoria.meeting.call.ui.main.live.title.SetTitleActivity
import com.zennoria.meeting.call.ui.widget.MeetingItemLayout

/**
 * 设置界面
 */
class SettingActivity : ChildMeetingActivity<SettingViewModel>() {

    companion object {

        /**
         * Starts the screen from the given activity with a plain explicit intent that carries no
         * extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SettingActivity::class.java))
        }
    }

    override fun getViewModelClass() = SettingViewModel::class.java

    override fun getTitleRes() = MeetingStrings.meeting_function_set

    override fun getContentLayoutRes() = LayoutRes.meeting_dialog_vs_setting

    override fun initContent() {
        // The !! means the layout must contain each of these item ids, or initContent throws at
        // startup.
        ViewClickBinder.bindThrottledClick(findViewById<MeetingItemLayout>(IdRes.meeting_dialog_vs_setting_title)!!) {
            // 启动设置标题界面
            SetTitleActivity.start(this)
        }

        ViewClickBinder.bindThrottledClick(findViewById<MeetingItemLayout>(IdRes.meeting_dialog_vs_setting_privacy)!!) {
            // 启动设置隐私界面
            SetPrivacyActivity.start(this)
        }

        ViewClickBinder.bindThrottledClick(findViewById<MeetingItemLayout>(IdRes.meeting_dialog_vs_setting_ban)!!) {
            // 启动禁言界面
            MuteUserActivity.start(this)
        }

        // Each title the view model posts replaces the tip on the title item, so a title saved in
        // SetTitleActivity shows here when CallHelper reports it through onTitleChanged.
        viewModel.titleLiveData2.observeRawValue(this) { title ->
            findViewById<MeetingItemLayout>(IdRes.meeting_dialog_vs_setting_title)!!.setTip(title)
        }
    }
}
