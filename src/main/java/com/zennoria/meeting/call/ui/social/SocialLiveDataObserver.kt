/*
 * Turns values posted to a SocialViewModelAdapter's live data into UI on a given activity. A
 * share-group response goes to the navigation service's forward call, an invite dialog type picks
 * one of two dialog fragments, and a relate-group result picks between a plain tip dialog and an
 * error-list dialog. All dialogs are shown on the activity's supportFragmentManager.
 */
package com.zennoria.meeting.call.ui.social

import androidx.fragment.app.FragmentActivity
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.service.INavigationService
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.request.ShareGroupCtoModel

object SocialLiveDataObserver {

    /**
     * The navigation service is looked up on every call rather than cached.
     */
    private fun showShareDialog(activity: FragmentActivity, model: ShareGroupCtoModel) {
        val navigationService = ServiceLocator.getInstance().getService<INavigationService>(INavigationService.NAME)
        // The title is passed twice, in the first and third positions, as the forwarding call's
        // arguments require here.
        // mode 1 is forward's default mode.
        navigationService.forward(activity, model.title, model.appName,
                model.title, model.content, model.cloudHubUrl, model.icon, 1)
    }

    /**
     * Only LIVE gets the live-share dialog; both other types get the invite dialog, whose flag is
     * true only for NO_LIVE_ONLINE, so NO_LIVE_OFFLINE passes false.
     */
    private fun showInviteDialog(activity: FragmentActivity, inviteDialogType: SocialViewModelAdapter.InviteDialogType) {
        if (inviteDialogType == SocialViewModelAdapter.InviteDialogType.LIVE) {
            SingleLiveShareDialogFragment.newInstance()
                    .show(activity.supportFragmentManager, "SingleLiveShareDialogFragment")
        } else {
            SingleInviteDialogFragment.newInstance(inviteDialogType == SocialViewModelAdapter.InviteDialogType.NO_LIVE_ONLINE)
                    .show(activity.supportFragmentManager, "SingleInviteDialogFragment")
        }
    }

    /**
     * A success count of zero means nothing was related, so only a fixed title-and-tip dialog is
     * shown and the result's person list is ignored; any count above zero hands the whole result
     * to the error dialog.
     */
    private fun showRelateResultDialog(activity: FragmentActivity, linkGroupResult: RelateGroupResult) {
        // 全部失败
        if (linkGroupResult.relateSuccessCount == 0) {
            MeetingDialogFragment.Builder().setTitle(MeetingResources.MeetingStrings.meeting_dialog_relate_title)
                    .setTip(MeetingResources.MeetingStrings.meeting_dialog_relate_msg)
                    .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                    .create().show(activity.supportFragmentManager, MeetingDialogFragment.TAG)
        } else {
            RelateGroupErrorDialogFragment.newInstance(linkGroupResult)
                    .show(activity.supportFragmentManager, "LinkGroupErrorDialogFragment")
        }
    }

    /**
     * Registers three observers with the activity as owner, one per adapter live data, each
     * forwarding its value to the matching private show method.
     */
    fun observeViewModel(fragmentActivity: FragmentActivity, socialViewModelAdapter: SocialViewModelAdapter) {
        socialViewModelAdapter.relateGroupResultLiveData.observeRawValue(fragmentActivity, ThreadMutableLiveData.ValueObserver {
            showRelateResultDialog(fragmentActivity, it)
        })
        socialViewModelAdapter.inviteDialogTypeLiveData.observeRawValue(fragmentActivity, ThreadMutableLiveData.ValueObserver {
            showInviteDialog(fragmentActivity, it)
        })
        socialViewModelAdapter.shareGroupLiveData.observeRawValue(fragmentActivity, ThreadMutableLiveData.ValueObserver {
            showShareDialog(fragmentActivity, it)
        })
    }

}
