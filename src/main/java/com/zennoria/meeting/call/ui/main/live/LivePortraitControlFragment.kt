/*
 * Runs the portrait overlay of a live meeting: the top bar, the stop-share button, the host and
 * guest bottom controls, a side list of connected participants, and a scrolling comment list with
 * an input panel that rises above the keyboard. onViewCreated obtains the shared MeetingViewModel
 * before anything else, because every init method and observer reads it. LiveData on
 * meetingViewModel.meetingPanel drives all updates. Participant lists flow through
 * ConMikeAdapterHelper diffs into LiveConAdapter. Comment lists flow through CommentDiffLoader,
 * whose result callback replaces the shared comments list and dispatches to CommentAdapter, using
 * lastTouchTime and layoutManager to decide whether to auto-scroll.
 */
package com.zennoria.meeting.call.ui.main.live

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.roundview.RoundTextView
import com.melvenix.android.ui.StatusBarUtils
import com.melvenix.android.util.DensityUtils
import com.melvenix.android.util.ResourceUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.common.util.NetworkTipUtils as KeyboardHelper
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.log.Logger
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.helper.MeetingControlsBinder
import com.zennoria.meeting.call.request.CommentCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.MeetingViewModel
import com.zennoria.meeting.call.ui.adapter.ConMikeAdapterHelper
import com.zennoria.meeting.call.ui.attendee.LiveAttendeeActivity
import com.zennoria.meeting.call.ui.attendee.action.SingleAttendeeActionDialogFragment
import com.zennoria.meeting.call.ui.camerastatus.SharePreviewItem
import com.zennoria.meeting.call.ui.camerastatus.UserCameraState
import com.zennoria.meeting.call.ui.main.MeetingStateHolder
import com.zennoria.meeting.call.ui.main.VolumeMap
import com.zennoria.meeting.call.ui.main.live.comment.CommentAdapter
import com.zennoria.meeting.call.ui.main.live.comment.CommentDiffLoader
import com.zennoria.meeting.call.ui.main.live.comment.CommentUserSpan
import com.zennoria.meeting.call.ui.widget.ClickCallback
import com.zennoria.meeting.sdk.basis.VideoStats
import com.zennoria.meeting.call.ui.widget.CommentLayout
import com.zennoria.meeting.call.ui.widget.MeetingBottomFunctionView
import com.zennoria.meeting.call.ui.widget.MeetingFunction
import com.zennoria.meeting.call.ui.widget.MeetingTopControlLayout

/**
 * Every view is looked up by id through requireView() at the moment of use, so each handler here
 * is only valid between onViewCreated and onDestroyView.
 */
class LivePortraitControlFragment : Fragment() {

    /**
     * Assigned at the start of onViewCreated; the comment-user click callback and all observers
     * read it, so touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var meetingViewModel: MeetingViewModel

    /**
     * Wall-clock milliseconds of the last touch on the comment list. It stays 0 until the first
     * touch, which puts any comparison far outside the 5000 ms window in onDiffResult, so early
     * comments always scroll to the end.
     */
    private var lastTouchTime = 0L

    /**
     * stackFromEnd makes a short comment list sit against the bottom edge. onDiffResult queries
     * this same instance for the last fully visible row, so it must be the one installed on the
     * comment RecyclerView in initListeners.
     */
    private val layoutManager by lazy {
        LinearLayoutManager(activity).apply { stackFromEnd = true }
    }

    /**
     * The same list object is handed to CommentAdapter. Only onDiffResult changes it, replacing
     * every element right before dispatching the diff, so adapter positions always match these
     * contents.
     */
    private val comments = mutableListOf<CommentCtoModel>()

    /**
     * Created on first access in initListeners; it calls activity!!, so that first access must
     * happen while the fragment is attached.
     */
    private val commentAdapter by lazy {
        CommentAdapter(
            activity!!,
            comments,
            object : CommentUserSpan.UserClickListener {
                // The clicked user from a comment span is completed through the view model, then
                // opened in the same action dialog, under the same tag, that AttendeeClickListener
                // uses for the participant list.
                override fun onUserClick(meetingUserStatusModel: MeetingUserStatusModel) {
                    val attendeeData = meetingViewModel.completeUserStatus(meetingUserStatusModel)
                    val dialogFragment =
                        SingleAttendeeActionDialogFragment.create(attendeeData)
                    dialogFragment.show(
                        fragmentManager!!,
                        "AttendeeActionDialogFragment"
                    )
                }
            }
        )
    }

    /**
     * Built in initConList, which runs before the observers that call setShowAvatar on it are
     * registered.
     */
    private lateinit var liveConAdapter: LiveConAdapter

    /**
     * Holds liveConAdapter together with the list it shows; updateList returns a DiffResult that
     * the caller must dispatch itself, as updateAttendeeList does.
     */
    private lateinit var conMikeAdapterHelper: ConMikeAdapterHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        val view = inflater.inflate(
            MeetingResources.LayoutRes.meeting_fra_live_portrait_control,
            container,
            false
        )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loader's result listener is onDiffResult, which works on this view's adapter and
        // layout manager, so it is released together with the view.
        commentDiffHelper.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set first because the init methods and the observers registered below all read
        // meetingViewModel.
        meetingViewModel = MeetingViewModel.obtain(requireActivity())
        // fix padding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, the top bar gets a top padding equal to the status bar height,
            // so its contents start below the status bar.
            this.requireView()
                .findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!
                .setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0)
        }
        this.requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!
            .setBackgroundResource(
                android.R.color.transparent
            )
        requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!.bindViewModel(meetingViewModel, this, true)
        // The order matters. initConList creates liveConAdapter and conMikeAdapterHelper, and the
        // observers registered further down can call refreshParticipants, which reaches
        // updateAttendeeList and that helper.
        initHostControls()
        initGuestControls()
        initConList()
        initListeners()

        requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!.setLiveStyle()

        // Hidden from the start; onShareStateChanged shows it again only for a non-empty portrait
        // share seen by the host or the local sharer.
        requireView().findViewById<RoundTextView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_stop)!!.visibility = View.GONE
        ViewClickBinder.clipClicks(requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_control_stop)!!) {
            onStopClick()
        }

        // Each layoutMode value is passed on as the status code that onConnectStateChanged
        // compares against 3.
        meetingViewModel.meetingPanel.layoutMode
            .observe(this, Observer { onConnectStateChanged(it) })
        meetingViewModel.meetingPanel.toastMessage
            .observeRawValue(this) { onTitleChanged(it) }
        meetingViewModel.meetingPanel.deviceName
            .observeRawValue(this) { onShareTitleChanged(it) }
        meetingViewModel.meetingPanel.dialogType
            .observe(this, Observer { onShareStateChanged(it) })
        meetingViewModel.meetingPanel.pageState
            .observeRawValue(this) { onParticipantsChanged(it) }

        meetingViewModel.meetingPanel.indexState
            .observe(this, Observer { onKeyboardChanged(it) })

        meetingViewModel.meetingPanel.muteState
            .postNullValue()
        meetingViewModel.meetingPanel.muteState
            .observeRawValue(this) { onControlsVisibilityChanged(it) }
        ViewClickBinder.clipClicks(requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_control_ly_bottom)!!) {

        }
    }

    private fun onStopClick() {
        meetingViewModel.getViewModel().updateStopShareTitle()
    }

    /**
     * pair.first is read as the keyboard height in pixels and pair.second as a visibility flag; a
     * null in either throws. The panel lifts only when the height is non-zero and the flag is
     * true. Otherwise the panel is hidden, both translations go back to 0 and the participant list
     * slides back in.
     */
    private fun onKeyboardChanged(pair: Pair<Int, Boolean>) {
        Logger.d("keyBoardLiveData", ":${pair.first},${pair.second} ")
        val keyboardHeight = pair.first!!
        if (keyboardHeight != 0 && pair.second!!) {
            requireView().findViewById<RelativeLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_ly_input)!!.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_ly_input)!!.translationY = -keyboardHeight.toFloat()

            // Example: bottom area 600, comment list 300 and keyboard 800 give allowSpace -500.
            // With a 50 px input bar and a 10 px spacing, translateY becomes -560, which lifts the
            // comment list 560 px so it sits above the input panel.
            val allowSpace = (requireView().findViewById<LinearLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_ly_bottom)!!.height
                    - requireView().findViewById<RecyclerView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_rv_comment)!!.height
                    - keyboardHeight)
            val translateY = allowSpace - requireView().findViewById<RelativeLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_input_bottom)!!.height -
                    resources.getDimension(MeetingResources.DimenRes.v10_spacing_dz3)
            requireView().findViewById<RecyclerView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_rv_comment)!!.translationY = translateY
            hideConList()
        } else {
            requireView().findViewById<RelativeLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_ly_input)!!.visibility = View.INVISIBLE
            requireView().findViewById<RelativeLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_ly_input)!!.translationY = 0f
            requireView().findViewById<RecyclerView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_rv_comment)!!.translationY = 0f
            showConList()
        }
    }

    /**
     * The state itself is not used; the participant list is rebuilt from the current onlineUsers
     * value.
     */
    private fun onParticipantsChanged(userCameraState: UserCameraState) {
        refreshParticipants()
    }

    /**
     * Only portrait share items are handled here. An empty item restores the normal top bar and
     * the meeting title. A non-empty one binds rotation and shows the stop button. Either way the
     * participant list is rebuilt afterwards, because updateAttendeeList filters differently while
     * a share exists.
     */
    private fun onShareStateChanged(sharePreviewItem: SharePreviewItem) {
        if (sharePreviewItem.isPortrait()) {
            requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!.setNormalView(
                sharePreviewItem.isEmpty()
            )
            if (sharePreviewItem.isEmpty()) {
                requireView().findViewById<RoundTextView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_stop)!!.visibility = View.GONE
                requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!.setTitle(meetingViewModel.title)
            } else {
                // The toggled item is computed once, when the state arrives, and captured by the
                // click listener; each new share state installs a fresh listener.
                val toggledOrientation = sharePreviewItem.toggleOrientation()
                requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!
                    .ivRotate.setOnClickListener {
                    onRotateClick(toggledOrientation, it)
                }
                // Visible for the host, or when the local user is the one sharing; the label then
                // follows hasScreenShare.
                requireView().findViewById<RoundTextView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_stop)!!.visibility =
                    if (meetingViewModel.isHost() || MeetingStateHolder.getInstance().isSelfSharing()) View.VISIBLE else View.GONE
                requireView().findViewById<RoundTextView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_stop)!!.setText(if (MeetingStateHolder.getInstance().hasScreenShare()) MeetingResources.MeetingStrings.meeting_share_stop_file else MeetingResources.MeetingStrings.meeting_share_stop_screen)
            }

            refreshParticipants()
        }
    }

    /**
     * The toggled item, stamped with the current user index, is written back into dialogType, so a
     * rotation travels through the same observer path as onShareStateChanged.
     */
    private fun onRotateClick(item: SharePreviewItem, view: View) {
        meetingViewModel.meetingPanel.dialogType
            .setValue(
                item.withIndex(
                    meetingViewModel.userStatusHelper.currentIndex
                )
            )
    }

    private fun onVolumeChanged(volumeMap: VolumeMap) {
        conMikeAdapterHelper.onVolumeChanged(volumeMap)
    }

    private fun onLikeEnabledChanged(isShowLike: Boolean) {
        liveConAdapter.setShowAvatar(isShowLike)
    }

    private fun onHostChanged(it: Boolean) {
        updateTargetButton()
    }

    /**
     * When the local device is connected, the connected bar replaces the guest bar. Otherwise the
     * guest apply button's selected state and label follow the status, so 3 gives the cancel text
     * and null or any other value gives the apply text.
     */
    private fun onConnectStateChanged(it: Int?) {
        val isConnected = meetingViewModel.localDeviceHelper.isConnected()
        if (isConnected) {
            requireView().findViewById<LinearLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_connected)!!
                .visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_guest)!!.visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_connected)!!
                .visibility = View.GONE
            requireView().findViewById<LinearLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_guest)!!.visibility = View.VISIBLE
            // status 3: an apply for the mike is pending
            val isApplying = it != null && it == 3
            requireView().findViewById<MeetingBottomFunctionView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_guest_apply)!!.isSelected =
                isApplying
            requireView().findViewById<MeetingBottomFunctionView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_guest_apply)!!
                .setText(if (isApplying) MeetingResources.MeetingStrings.meeting_audio_bottom_cancel_apply else MeetingResources.MeetingStrings.meeting_audio_bottom_apply)
        }
    }

    /**
     * While any share is active, the title belongs to onShareTitleChanged, so incoming titles are
     * ignored here.
     */
    private fun onTitleChanged(it: String) {
        if (!MeetingStateHolder.getInstance().hasAnyShare()) {
            requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!.setTitle(it)
        }
    }

    private fun onConMikeChanged(map: Map<String, VideoStats>) {
        conMikeAdapterHelper.onImageMapChanged(map)
    }

    private fun onAttendeesChanged(list: List<MeetingUserStatusModel>) {
        updateAttendeeList(list)
    }

    private fun onCommentsChanged(list: List<CommentCtoModel>) {
        commentDiffHelper.updateModels(list)
    }

    /**
     * hasScreenShare picks meeting_share_file_format_title and hasUserShare picks
     * meeting_share_screen_format_title, each formatted with the given name. With neither, the
     * title is left unchanged.
     */
    private fun onShareTitleChanged(title: String) {
        if (MeetingStateHolder.getInstance().hasScreenShare()) {
            requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!.setTitle(
                ResourceUtils.getFormattedString(
                    MeetingResources.MeetingStrings.meeting_share_file_format_title,
                    title
                )
            )
        } else if (MeetingStateHolder.getInstance().hasUserShare()) {
            requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!.setTitle(
                ResourceUtils.getFormattedString(
                    MeetingResources.MeetingStrings.meeting_share_screen_format_title,
                    title
                )
            )
        }
    }

    /**
     * true animates every overlay piece back to zero offset and full opacity. false slides each
     * piece past its own edge while fading it out.
     */
    private fun onControlsVisibilityChanged(it: Boolean) {
        if (it) {
            requireView().findViewById<ImageView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_bg_top)!!.animate()
                .translationY(0f).alpha(1f).start()
            requireView().findViewById<ImageView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_bg_bottom)!!.animate()
                .translationY(0f).alpha(1f).start()
            requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!.animate()
                .translationY(0f).alpha(1f).start()
            requireView().findViewById<RoundTextView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_stop)!!.animate()
                .translationY(0f)
                .alpha(1f).start()
            requireView().findViewById<LinearLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_ly_bottom)!!.animate()
                .translationY(0f).alpha(1f).start()
            showConList()
        } else {
            val tranY = -requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!.height

            requireView().findViewById<MeetingTopControlLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_top)!!.animate()
                .translationY(tranY.toFloat())
                .alpha(0f).start()
            val viewStop =
                requireView().findViewById<RoundTextView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_stop)!!
            // This moves the button above the parent's top edge. Example: top 120 and height 40
            // give a translation of -160.
            viewStop.animate().translationY((-viewStop.top - viewStop.height).toFloat())
                .alpha(0f).start()
            val viewBottom =
                requireView().findViewById<LinearLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_ly_bottom)!!
            // The bottom bar drops by its height minus 10 dp, for example 200 px minus 30 px at
            // density 3, giving 170 px, while fading to 0.
            viewBottom.animate()
                .translationY(
                    (viewBottom.height - DensityUtils.dip2px(
                        this.context,
                        10f
                    )).toFloat()
                )
                .alpha(0f).start()
            hideConList()
            val viewTop =
                requireView().findViewById<ImageView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_bg_top)!!
            viewTop.animate().translationY(-viewTop.height.toFloat()).alpha(0f).start()
            val viewBottomBg =
                requireView().findViewById<ImageView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_bg_bottom)!!
            viewBottomBg.animate().translationY(viewBottomBg.height.toFloat()).alpha(0f).start()
        }
    }

    /**
     * The touch listener only records the time and returns false, so the RecyclerView still
     * receives the touch for scrolling.
     */
    private fun initListeners() {
        requireView().findViewById<RecyclerView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_rv_comment)!!
            .setOnTouchListener { view, it ->
                lastTouchTime = System.currentTimeMillis()
                false
            }
        ViewClickBinder.clipClicks(requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_input_top)!!) {
            hideInputPanel()
        }
        ViewClickBinder.clipClicks(requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_input_bottom)!!) {
            onIgnoredBottomClick()
        }
        ViewClickBinder.clipClicks(requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_input_like)!!) {
            onLikeClick()
        }
        ViewClickBinder.clipClicks(requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_input_send)!!) {
            onSendClick()
        }
        // This must be the same layoutManager instance that onDiffResult reads positions from and
        // scrolls.
        requireView().findViewById<RecyclerView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_rv_comment)!!.layoutManager = layoutManager

        requireView().findViewById<RecyclerView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_rv_comment)!!.adapter = commentAdapter

        // Registered after the adapter is installed, so the first diff result has an adapter to
        // dispatch to.
        meetingViewModel.meetingPanel.comments
            .observeRawValue(this) { onCommentsChanged(it) }
    }

    private fun showConList() {
        requireView().findViewById<RecyclerView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_rv_con)!!.animate()
            .translationX(0f).start()
    }

    /**
     * Slides the participant list right by 96 dp, which is 288 px at density 3; showConList
     * returns it to 0.
     */
    private fun hideConList() {
        requireView().findViewById<RecyclerView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_rv_con)!!.animate()
            .translationX(
                DensityUtils.dip2px(
                    context,
                    96f
                ).toFloat()
            ).start()
    }

    /**
     * One list instance is given to LiveConAdapter, ConMikeAdapterHelper and
     * AttendeeClickListener, so the position a click reports indexes into the list that all three
     * share.
     */
    private fun initConList() {
        val list = mutableListOf<MeetingUserStatusModel>()
        liveConAdapter = LiveConAdapter(activity!!, list)
        requireView().findViewById<RecyclerView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_rv_con)!!.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(
                activity
            ).sizeResId(
                MeetingResources.DimenRes.v10_spacing_dz1
            ).showLastDivider()
                .colorResId(android.R.color.transparent)
                .build()
        )
        requireView().findViewById<RecyclerView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_rv_con)!!.adapter = liveConAdapter
        conMikeAdapterHelper =
            ConMikeAdapterHelper(
                liveConAdapter,
                list
            )
        meetingViewModel.meetingPanel.onlineUsers
            .observe(this, Observer { onAttendeesChanged(it) })

        meetingViewModel.meetingPanel.volumeLevels
            .observeRawValue(this) { onVolumeChanged(it) }
        meetingViewModel.meetingPanel.pageState
            .observe(this, Observer { onParticipantsChanged(it) })
        meetingViewModel.meetingPanel.userInfoMap
            .observeRawValue(this) { onConMikeChanged(it) }
        meetingViewModel.meetingPanel.showAvatarLiveData
            .observeRawValue(this) { onLikeEnabledChanged(it) }

        liveConAdapter.setOnItemClickListener(AttendeeClickListener(list, this))
        // A tap on the participant list, as detected by ClickCallback, asks the view model to
        // update control visibility rather than selecting a row.
        requireView().findViewById<RecyclerView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_rv_con)!!
            .setOnTouchListener(object :
                ClickCallback() {
                override fun onClick(v: View) {
                    meetingViewModel.askUpdateControlShow()
                }
            })
    }

    /**
     * Does nothing until onlineUsers holds a value.
     */
    private fun refreshParticipants() {
        val value = meetingViewModel.meetingPanel.onlineUsers.value
        if (value != null) {
            updateAttendeeList(value)
        }
    }

    private fun initGuestControls() {
        ViewClickBinder.clipClicks(requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_guest_more)!!) {
            onGuestMoreClick()
        }
        // The click is bound to the apply view's lyAction child, not to the
        // MeetingBottomFunctionView itself.
        ViewClickBinder.clipClicks(requireView().findViewById<MeetingBottomFunctionView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_guest_apply)!!.lyAction) {
            onGuestApplyClick()
        }
        requireView().findViewById<CommentLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_guest_cl)!!
            .bindViewModel(
                meetingViewModel,
                this,
                requireView().findViewById<EditText>(MeetingResources.IdRes.meeting_fra_live_portrait_input_et)!!
            )

    }

    /**
     * Both the camera and the microphone view are cast to MeetingFunction; the microphone's
     * progress view and action area are passed separately.
     */
    private fun initHostControls() {
        MeetingControlsBinder.bindControls(
            meetingViewModel,
            this,
            null,
            requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_camera)!! as MeetingFunction,
            requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_mike)!! as MeetingFunction,
            requireView().findViewById<MeetingBottomFunctionView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_mike)!!.rectProgressView,
            requireView().findViewById<MeetingBottomFunctionView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_mike)!!.lyAction
        )

        // Applied once now, then again on every lockedFlag change through onHostChanged.
        updateTargetButton()
        meetingViewModel.meetingPanel.lockedFlag
            .observe(this, Observer { onHostChanged(it) })

        ViewClickBinder.clipClicks(requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_target)!!) {
            onTargetClick()
        }

        ViewClickBinder.clipClicks(requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_more)!!) {
            onMoreClick()
        }
        requireView().findViewById<CommentLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_control_connected_cl)!!
            .bindViewModel(
                meetingViewModel,
                this,
                requireView().findViewById<EditText>(MeetingResources.IdRes.meeting_fra_live_portrait_input_et)!!
            )
        // Only non-null values reach onNonNullChanged. INVISIBLE keeps the dot's layout space, so
        // toggling it does not shift the button.
        meetingViewModel.meetingPanel.inviteSent
            .observe(this, object :
                ThreadMutableLiveData.EntityObserver<Boolean>() {
                override fun onNonNullChanged(t: Boolean) {
                    updatePointVisibility(t)
                }

                protected fun updatePointVisibility(visible: Boolean) {
                    requireView().findViewById<MeetingBottomFunctionView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_target)!!
                        .pointView.visibility = if (visible) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }
            })
    }

    /**
     * The host gets the attendee icon and label, anyone else gets the disconnect ones;
     * onTargetClick branches on the same isHost check.
     */
    private fun updateTargetButton() {
        val liveButton = requireView().findViewById<MeetingBottomFunctionView>(MeetingResources.IdRes.meeting_fra_live_portrait_control_mcf_target)!!
        val titleRes = if (meetingViewModel.isHost()) {
            liveButton.setImageResource(MeetingResources.DrawableRes.team_linear)
            MeetingResources.MeetingStrings.meeting_function_attendee
        } else {
            liveButton.setImageResource(MeetingResources.DrawableRes.meeting_handoff_linear)
            MeetingResources.MeetingStrings.meeting_live_disconnect
        }
        liveButton.setText(titleRes)
    }

    /**
     * Input that is empty after trimming is neither sent nor cleared. Otherwise the untrimmed text
     * is sent and the field emptied.
     */
    private fun onSendClick() {
        val content =
            this.requireView().findViewById<EditText>(MeetingResources.IdRes.meeting_fra_live_portrait_input_et)!!.text.toString()
        if (content.trim().isNotEmpty()) {
            meetingViewModel.deviceState.sendComment(content)
            requireView().findViewById<EditText>(MeetingResources.IdRes.meeting_fra_live_portrait_input_et)!!.setText("")
        }
    }

    private fun onLikeClick() {
        meetingViewModel.deviceState.sendLike()
    }

    private fun onGuestMoreClick() {
        val dialogFragment = MoreDialogFragment.newInstance()
        dialogFragment.show(
            fragmentManager!!,
            MoreDialogFragment.logTag
        )
    }

    private fun onGuestApplyClick() {
        meetingViewModel.toggleMike()
    }

    /**
     * The host opens the attendee screen; anyone else goes through handleLinkClick, matching the
     * label set in updateTargetButton.
     */
    private fun onTargetClick() {
        if (meetingViewModel.isHost()) {
            LiveAttendeeActivity.start(activity!!)
        } else {
            meetingViewModel.handleLinkClick()
        }
    }

    private fun onMoreClick() {
        val dialogFragment = MoreDialogFragment.newInstance()
        dialogFragment.show(
            fragmentManager!!,
            MoreDialogFragment.logTag
        )
    }

    private fun onIgnoredBottomClick() {
    }

    /**
     * Only the keyboard and the panel's visibility change here; the translations reset when the
     * next keyboard state reaches onKeyboardChanged.
     */
    private fun hideInputPanel() {
        KeyboardHelper.hideSoftInput(activity)
        requireView().findViewById<RelativeLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_ly_input)!!.visibility = View.INVISIBLE
    }

    /**
     * The result listener is attached before the loader is returned, so no result can arrive
     * without onDiffResult handling it.
     */
    private val commentDiffHelper: CommentDiffLoader by lazy {
        CommentDiffLoader().apply {
            setResultListener(::onDiffResult)
        }
    }

    /**
     * Decides whether to scroll after a comment update. It scrolls to the end when the new list is
     * non-empty and either the list was last touched more than 5000 ms ago or the last fully
     * visible row is the final row. Otherwise it scrolls only when the last model of the new list
     * belongs to the local user. Example: touched 3 s ago with row 7 of 10 fully visible, so it
     * stays put unless that last model isMe(). An empty result never scrolls.
     */
    private fun onDiffResult(result: CommentDiffLoader.CommentDiffResult) {
        // Scroll to the end unless the user touched the list within the last 5 seconds
        // and is not at the bottom; own comments always scroll.
        var addNew = false
        if (!result.commentCtoModels.isNullOrEmpty()) {
            // comments still holds the previous models here, so "at the bottom" means the last row
            // of what is currently displayed.
            if (System.currentTimeMillis() - lastTouchTime <= 5000
                && layoutManager.findLastCompletelyVisibleItemPosition() != comments.size - 1
            ) {
                if (result.commentCtoModels.last().meetingUserStatusModel?.isMe() == true) {
                    addNew = true
                }
            } else {
                addNew = true
            }
        }
        // The backing list is replaced before dispatchUpdatesTo so the adapter's callbacks read
        // the new contents, and the scroll comes after so the target position already exists.
        comments.clear()
        comments.addAll(result.commentCtoModels)
        result.diffResult.dispatchUpdatesTo(commentAdapter)
        if (addNew) {
            layoutManager.scrollToPosition(comments.size - 1)
        }
    }

    companion object {
        fun createInstance(): LivePortraitControlFragment {
            return LivePortraitControlFragment()
        }
    }

    /**
     * With no share active, the entry whose userId equals mainUserId is dropped. Example: users A,
     * B and C with main user B give A and C; once a share starts, all three are kept.
     */
    private fun updateAttendeeList(list: List<MeetingUserStatusModel>) {
        val sortedList: List<MeetingUserStatusModel> =
            if (!MeetingStateHolder.getInstance().hasAnyShare()) {
                list.filterNot { it.userId == MeetingStateHolder.getInstance().mainUserId }
            } else {
                list.toMutableList()
            }
        val diffResult: DiffUtil.DiffResult =
            conMikeAdapterHelper.updateList(sortedList)
        diffResult.dispatchUpdatesTo(liveConAdapter)
    }

    /**
     * Opens the same action dialog as a comment-user click, for the model at the clicked position
     * in the shared participant list.
     */
    class AttendeeClickListener(
        private val list: MutableList<MeetingUserStatusModel>,
        private val fragment: LivePortraitControlFragment
    ) :
        MultiItemTypeAdapter.SimpleOnItemClickListener() {
        override fun onItemClick(
            view: View,
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            super.onItemClick(view, holder, position)
            val dialogFragment =
                SingleAttendeeActionDialogFragment.create(list[position])
            dialogFragment.show(
                fragment.fragmentManager!!,
                "AttendeeActionDialogFragment"
            )
        }

    }
}
