/*
 * Screen for choosing who becomes the new host. initContent wires the adapter, divider, confirm
 * button and load-more, observes the view model's page data and starts the first load. Each page
 * goes through diffHelper, and its result is applied to the adapter by loadMoreAssist. The confirm
 * button stays grey and unclickable until the adapter reports a selection. Tapping it opens a
 * dialog whose right button calls one of two view model transfers, chosen by the IS_QUIT extra.
 */
package com.zennoria.meeting.call.ui.transfer

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvenix.android.util.ResourceUtils
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.galvonex.app.context.AppContextHolder
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.adapter.LoadMoreAssist
import com.zennoria.meeting.call.ui.attendee.AttendeeDiffLoader
import com.zennoria.meeting.call.ui.attendee.AttendeePageData
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity

/**
 * 移交主持人 选择
 */
class TransferHostActivity : ChildMeetingActivity<TransferHostViewModel>() {

    companion object {

        /**
         * Pages are not given to the adapter directly; the diff loader computes the change and
         * hands it back through onDiffResult.
         */
        private fun TransferHostActivity.onDataChanged(it: AttendeePageData) {
            diffHelper.submitPageData(it)
        }

        private fun TransferHostActivity.onDiffResult(result: AttendeeDiffLoader.Entity) {
            // The new list and hadMore are applied together with the diff, then any running
            // load-more animation is stopped.
            loadMoreAssist.applyDiff(result.diffResult, result.meetingUserStatusModels, result.hadMore)
            loadMoreAssist.stopLoadMore()
        }

        /**
         * ready comes from the adapter's selection listener: fcu6 and clickable when a row is
         * selected, fcu5 and unclickable otherwise, matching the start state set in initContent.
         */
        private fun TransferHostActivity.updateConfirmButton(ready: Boolean) {
            rightControlView.setTextColor(
                ContextCompat.getColor(
                    AppContextHolder.getContext(),
                    if (ready) MeetingResources.ColorRes.fcu6 else MeetingResources.ColorRes.fcu5
                )
            )
            rightControlView.isClickable = ready
        }

        private fun TransferHostActivity.showTransferConfirm() {
            val selected = hostAdapter.getSelectedPosition()
            // -1 means no row is selected, so no dialog is shown.
            if (selected == -1) {
                return
            }
            // The target is read when the dialog is built, so confirming acts on this user even if
            // the selection changes later.
            val target = hostAdapter.datas[selected]
            MeetingDialogFragment.Builder()
                .setTitle(
                    ResourceUtils.getString(
                        MeetingResources.MeetingStrings.meeting_dialog_transfer_title
                    )
                )
                .setTip(
                    ResourceUtils.getFormattedString(
                        MeetingResources.MeetingStrings.meeting_dialog_transfer_msg,
                        viewModel.meetingCtoModel.getMeetingName()
                    )
                )
                .setOnRightClickListener {
                    transferHostTo(target, it)
                }
                .create()
                .show(supportFragmentManager, MeetingDialogFragment.TAG)
        }

        /**
         * 执行主持人的移交
         */
        private fun TransferHostActivity.transferHostTo(
            target: MeetingUserStatusModel,
            fragment: MeetingDialogFragment
        ) {
            //属于离开移交（调用：移交后直接离开接口）
            if (isQuit) {
                // The leaving path sends only the user id; the plain transfer also passes the name
                // for the host-change notice.
                viewModel.transferHost(target.userId)
            }
            //否则（调用：移交接口）
            else {
                viewModel.transferHostTo(target.userId, target.personName)
            }
        }

        private fun TransferHostActivity.loadMore() {
            viewModel.loadMoreUsers()
        }

        fun start(activity: Activity, isQuit: Boolean) {
            val intent = Intent(activity, TransferHostActivity::class.java)
            // Read back by isQuit; if the extra is absent, isQuit is false.
            intent.putExtra("IS_QUIT", isQuit)
            activity.startActivity(intent)
        }
    }

    /**
     * Diff results are routed to onDiffResult; the helper is released in onDestroy.
     */
    private val diffHelper by lazy {
        TransferDiffHelper().apply {
            setResultListener { result ->
                onDiffResult(result)
            }
        }
    }

    //是离开有关开关
    private val isQuit by lazy { intent.getBooleanExtra("IS_QUIT", false) }

    /**
     * findViewById with !! throws if the content layout lacks the refresh view.
     */
    private val loadMoreAssist by lazy {
        LoadMoreAssist(
            findViewById<TwinklingRefreshLayout>(MeetingResources.IdRes.meeting_dialog_transfer_twink)!!,
            hostAdapter
        )
    }

    private val hostAdapter by lazy {
        // Starts empty; rows arrive only through loadMoreAssist.applyDiff.
        TransferHostAdapter(this, arrayListOf())
    }

    override fun getViewModelClass() = TransferHostViewModel::class.java

    override fun getBackgroundColorRes(): Int {
        return MeetingResources.ColorRes.meeting_dialog_content_bg
    }

    override fun getContentLayoutRes(): Int {
        return MeetingResources.LayoutRes.meeting_dialog_vs_transfer_host
    }

    override fun getTitleRes() = MeetingResources.MeetingStrings.meeting_transfer_host_title

    override fun initContent() {
        val recyclerView = findViewById<RecyclerView>(MeetingResources.IdRes.meeting_dialog_transfer_rv)!!
        setRightVisibility(View.VISIBLE)
        setRightText(MeetingResources.MeetingStrings.btn_dialog_ok)
        rightControlView.setTextColor(
            ContextCompat.getColor(
                AppContextHolder.getContext(),
                MeetingResources.ColorRes.fcu5
            )
        )
        // Confirm stays disabled until the adapter reports a selection.
        rightControlView.setClickable(false)
        hostAdapter.setSelectionListener { ready ->
            updateConfirmButton(ready)
        }
        recyclerView.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this)
                .marginResId(MeetingResources.DimenRes.meeting_dp_54, MeetingResources.DimenRes.meeting_dp_0)
                .colorResId(MeetingResources.ColorRes.fcu3)
                .sizeResId(MeetingResources.DimenRes.meeting_dp_divider)
                .build()
        )
        recyclerView.adapter = hostAdapter
        // Every AttendeePageData from the view model goes to onDataChanged and then through the
        // diff loader.
        viewModel.getAttendeeLiveData().observeRawValue(this) { onDataChanged(it) }
        // Clicks are throttled, so a quick double tap does not open two dialogs.
        ViewClickBinder.bindThrottledClick(
            rightControlView
        ) {
            showTransferConfirm()
        }
        loadMoreAssist.setLoadMoreListener {
            loadMore()
        }
        // The first load is started last, after the observer and listeners are in place.
        viewModel.loadUsers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the diff loader once the screen is gone.
        diffHelper.release()
    }
}
