/*
 * Shows the offline attendee page. When the view is created, it sets the empty view and the
 * "invite all" action, observes offline page data from the shared view model, and then starts
 * loading. Each page goes to a lazily created diff helper. The helper's result is applied through
 * loadMoreAssist, which then stops its load-more state. Reaching the list end asks the view model
 * for more, and the helper is released in onDestroyView.
 */
package com.zennoria.meeting.call.ui.attendee.offline

import android.os.Bundle
import android.view.View
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AbsSingleAttendeeFragment
import com.zennoria.meeting.call.ui.attendee.AttendeePageData
import com.zennoria.meeting.call.ui.social.SingleTipDialogFragment

/**
 * 表示类：单页面展示线下与会人员的 Fragment。
 * 主要功能：绑定线下人员分页数据，点击邀请全部时弹出提示框。
 */
class SingleOfflineAttendeeFragment : AbsSingleAttendeeFragment() {

  companion object {
    fun newInstance(): SingleOfflineAttendeeFragment {
      return SingleOfflineAttendeeFragment()
    }
  }

  private val diffHelper by lazy {
    OfflineDiffCallbackFactory().apply {
      // The diff is applied before load-more is stopped, so loading ends only once the new list is
      // in place.
      setResultListener {
        loadMoreAssist.applyDiff(it.diffResult, it.meetingUserStatusModels, it.hadMore)
        loadMoreAssist.stopLoadMore()
      }
    }
  }

  override fun canInvite(): Boolean {
    return false
  }

  override fun createUserAdapter(): MultiItemTypeAdapter<MeetingUserStatusModel> {
    return OfflineAttendeeAdapter(
      activity!!, ArrayList()
    ) {
      // The row button's callback passes the tapped attendee to removeAttendee on the view model.
      attendeeViewModel.removeAttendee(it)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    diffHelper.release()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    loadMoreAssist.setEmptyView(
      this.view?.findViewById<View>(
        R.id.meeting_fra_attendee_empty
      )!!
    )
    tvAction.setText(R.string.meeting_attendee_invite_all)
    // Taps go through ViewClickBinder's throttled binding before the tip dialog opens.
    ViewClickBinder.bindThrottledClick(tvAction) {
      showTipDialog()
    }

    attendeeViewModel.offlinePageLive.observeRawValue(this) {
      onDataChanged(it)
    }
    // Loading starts only after the observer is registered.
    attendeeViewModel.resetAndLoad()
  }

  private fun showTipDialog() {
    SingleTipDialogFragment.newInstance()
            .show(parentFragmentManager, SingleTipDialogFragment.TAG)
  }

  private fun onDataChanged(it: AttendeePageData) {

    diffHelper.submitPageData(it)
  }

  override fun onLoadMore() {

    attendeeViewModel.loadOfflineMore()
  }
}
