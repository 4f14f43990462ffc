/*
 * Shows the portrait meeting grid: a five-column RecyclerView of guests under a single header that
 * holds the full video view. onViewCreated sets up the list and the controls. After the
 * RecyclerView's first layout, the header is bound with the measured height, and the view model's
 * offline users start flowing into GuestDiffHelper. Each diff result replaces the contents of
 * guestList, which the adapter reads directly, and then dispatches the changes to the wrapper that
 * adds the header.
 */
package com.zennoria.meeting.call.ui.main.video

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvenix.android.ui.StatusBarUtils
import com.galvonex.common.ui.adapter.recyclerview.wrapper.HeaderAndFooterWrapper
import com.galvonex.log.Logger
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.MeetingViewModel
import com.zennoria.meeting.call.ui.adapter.MyGridDividerItemDecoration
import com.zennoria.meeting.call.ui.main.video.recognize.RecognizeUIHelper
import com.zennoria.meeting.call.ui.widget.MeetingBottomControlLayout
import com.zennoria.meeting.call.ui.widget.MeetingTopControlLayout

class VideoNormalFragment : Fragment() {

    companion object {
        fun createFragment(): VideoNormalFragment {
            return VideoNormalFragment()
        }
    }

    /**
     * This is lazy so it is first built in setupRecyclerView, when requireView works; guestList is
     * the same list instance the adapter reads, so applyDiffResult edits it in place rather than
     * reassigning it.
     */
    private val headerAndFooterWrapper: HeaderAndFooterWrapper<MeetingUserStatusModel> by lazy {
        HeaderAndFooterWrapper<MeetingUserStatusModel>(MainGuestAdapter(this, guestList)).apply {
            addHeaderView(conMikeHeader)
        }
    }
    private val guestList = mutableListOf<MeetingUserStatusModel>()
    /**
     * The ViewStub must be inflated first, because the full video view and its root only exist in
     * the stub's layout; the lazy delegate runs this once per fragment instance.
     */
    private val conMikeHeader: ConMikeHeader by lazy {
        requireView().findViewById<ViewStub>(R.id.meeting_fra_portrait_normal_vs)!!
            .inflate()
        ConMikeHeader(
            activity!!,
            requireView().findViewById<FullVideoView>(R.id.meeting_vs_video_full_fvv)!!
                .apply {
                    init(
                        requireView().findViewById<View>(R.id.meeting_vs_video_full_root)!!,
                        this@VideoNormalFragment,
                        meetingViewModel
                    )
                }
        )
    }
    /**
     * Five spans, matching the column count given to the divider decoration in setupRecyclerView.
     */
    private val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(activity, 5)
    }

    private val diffHelper=GuestDiffHelper()

    private val meetingViewModel: MeetingViewModel by lazy {
        MeetingViewModel.obtain(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.meeting_fra_portrait_normal, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(view)
        initControls()
    }

    private fun initControls() {
        requireView().findViewById<MeetingBottomControlLayout>(R.id.meeting_fra_portrait_normal_bottom_control)!!
            .bind(meetingViewModel, this)
        requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_portrait_normal_top_control)!!
            .bindViewModel(meetingViewModel, this, true)
        requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_portrait_normal_top_control)!!
            .setTitle(meetingViewModel.getTitle())
        // The listener is set here, before initConMikeHeader starts observing offline users, so
        // the first results already have somewhere to go.
        diffHelper.setResultListener(::applyDiffResult)
        // Posted so it runs after the RecyclerView has been laid out and its height is known.
        requireView().findViewById<RecyclerView>(R.id.meeting_fra_portrait_normal_rv)!!.post {
            initConMikeHeader()
        }
        requireView().findViewById<ViewStub>(R.id.meeting_fra_portrait_normal_vs_recognize)!!.inflate()
        RecognizeUIHelper(
            this@VideoNormalFragment,
            requireView().findViewById<RecyclerView>(R.id.meeting_vs_video_recognize_rv)!!
        ).bind(meetingViewModel)

    }

    private fun initConMikeHeader() {
        // The header height is the list height minus the bottom control height; for example, a
        // 1600 px list with a 200 px control gives 1400.
        val height = requireView().findViewById<RecyclerView>(R.id.meeting_fra_portrait_normal_rv)!!.height -
                resources.getDimension(R.dimen.meeting_bottom_control_height)
        conMikeHeader.bind(meetingViewModel, this, height.toInt())
        // Observed with the fragment as lifecycle owner; each emitted list is handed to the diff
        // helper.
        meetingViewModel.meetingPanel
            .offlineUsers
            .observe(this, this::forwardGuestList)
    }

    private fun forwardGuestList(list: List<MeetingUserStatusModel>) {
        diffHelper.updateGuests(list)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released together with the view, since results are applied to this view's adapter and
        // layout manager.
        diffHelper.release()
    }

    private fun applyDiffResult(entity: GuestDiffHelper.Entity) {
        val (guestList, diffResult) = entity
        // Taken before the update: position -1 (nothing fully visible) or 0 counts as being at the
        // top, so a list that was at the top is scrolled back there after insertions.
        val reachTopBeforeUpdate=gridLayoutManager.findFirstCompletelyVisibleItemPosition() <=0
        // The data is replaced before dispatching, because the adapter reads this list when the
        // notified positions are rebound.
        this.guestList.clear()
        this.guestList.addAll(guestList)
        diffResult.dispatchUpdatesTo(headerAndFooterWrapper)
        if(reachTopBeforeUpdate && headerAndFooterWrapper.itemCount>0){
            Logger.d("VideoNormalFragment","initViewModel : autoScrollToTop")
            gridLayoutManager.scrollToPositionWithOffset(0,0)
        }

    }

    private fun setupRecyclerView(view: View) {
        // 纵向间隙
        val verticalGap =
            resources.getDimension(R.dimen.meeting_bottom_control_height) -
                    resources.getDimension(R.dimen.meeting_video_guest_vertical_margin)

        // Bottom padding is the control height minus the vertical margin; for example, 200 px
        // minus 20 px leaves 180 px.
        requireView().findViewById<RecyclerView>(R.id.meeting_fra_portrait_normal_rv)!!
            .setPadding(0, 0, 0, verticalGap.toInt())

        // The column count of 5 matches gridLayoutManager, and setHeaderCount(1) matches the
        // single header view added in headerAndFooterWrapper.
        requireView().findViewById<RecyclerView>(R.id.meeting_fra_portrait_normal_rv)!!
            .addItemDecoration(
                MyGridDividerItemDecoration(
                    view.resources.getDimension(R.dimen.meeting_video_guest_item_divider).toInt(),
                    view.resources.getDimension(R.dimen.meeting_video_guest_item_space).toInt(),
                    view.resources.getDimension(R.dimen.meeting_video_guest_vertical_margin).toInt(),
                    view.resources.getDimension(R.dimen.meeting_video_guest_top_margin).toInt(),
                    5,
                ).apply { setHeaderCount(1) }
            )

        requireView().findViewById<RecyclerView>(R.id.meeting_fra_portrait_normal_rv)!!.layoutManager =
            gridLayoutManager

        requireView().findViewById<RecyclerView>(R.id.meeting_fra_portrait_normal_rv)!!.adapter =
            headerAndFooterWrapper

        // The top control gets top padding equal to the status bar height only on API 23 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_portrait_normal_top_control)!!
                .setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0)
        }
    }

}
