/*
 * Shows a bottom sheet of actions that the current user can take on one meeting attendee, such as
 * muting, turning off the camera, transferring host, or removing them. The fragment is built
 * through create(), which supplies the attendee model. onViewCreated fills in the header and
 * builds an ActionItem list from CallHelper's meeting model, MeetingStateHolder and the attendee's
 * flags. It records how many items form the top group, and two divider decorations use that count.
 * Each click is matched by position back to its item's tag and sent to the activity's
 * AttendeeActionViewModel, sometimes after a confirmation dialog, and then the sheet is dismissed.
 */
package com.zennoria.meeting.call.ui.attendee.action

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvenix.android.image.ImageLoaderUtils
import com.melvenix.android.util.ResourceUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.action.ActionItem
import com.zennoria.meeting.call.ui.main.MeetingStateHolder

/**
 * Bottom-sheet dialog for one attendee; without the attendee model from create() it closes itself
 * in onViewCreated.
 */
class SingleAttendeeActionDialogFragment : BottomSheetDialogFragment() {

    /**
     * Set only by create(). It is not put in the arguments bundle, so a fragment the system
     * recreates on its own never has it.
     */
    private lateinit var meetingUserStatusModel: MeetingUserStatusModel

    /**
     * Lazy, so the first read decides the value and it is kept after that. It is null when the
     * host activity does not implement ViewModelProvider2, and then every action call below is
     * skipped by the safe call.
     */
    val attendeeActionViewModelAdapter: AttendeeActionViewModel? by lazy {
        if (activity is AttendeeActionViewModel.ViewModelProvider2) {
            (activity as AttendeeActionViewModel.ViewModelProvider2).getViewModel()
        } else {
            null
        }
    }

    /**
     * Appends the actions that can apply to any attendee, in a fixed order: mic, camera, switch
     * main, close file share, close screen share. Each is added only when its condition holds, so
     * the list may gain nothing.
     */
    private fun addActions(list: MutableList<ActionItem>, model: MeetingCtoModel) {
        // Offered only while the attendee currently has audio, and the same holds for video below.
        if (meetingUserStatusModel.isHadAudio) {
            list.add(
                ActionItem.newIconModel(
                    R.string.meeting_action_close_mike,
                    R.drawable.meeting_personnel_management_mike_off,
                    MIKE
                )
            )
        }
        if (meetingUserStatusModel.isHadVideo) {
            list.add(
                ActionItem.newIconModel(
                    R.string.meeting_action_close_camera,
                    R.drawable.meeting_personnel_management_camera_off,
                    CAMERA
                )
            )
        }
        // Switching to main needs all of these: the model's host flag, a live meeting, no share in
        // progress, the attendee on con mike, and the attendee not already the main user.
        if (model.isHost && model.isLiveMeeting &&
            !MeetingStateHolder.getInstance().hasAnyShare() &&
            meetingUserStatusModel.isConMike &&
            !MeetingStateHolder.getInstance().isMainUser(meetingUserStatusModel.userId)
        ) {
            list.add(
                ActionItem.newIconModel(
                    R.string.meeting_action_switch_main,
                    R.drawable.meeting_personnel_management_set_main,
                    SWITCH
                )
            )
        }
        // A separate check from the screen-share one below, so an attendee who passes both gets
        // both items.
        if (MeetingStateHolder.getInstance().isShareUser(meetingUserStatusModel.userId)) {
            list.add(
                ActionItem.newIconModel(
                    R.string.meeting_action_close_file,
                    R.drawable.meeting_personnel_management_close_document_share,
                    CLOSE_FILE
                )
            )
        }
        if (MeetingStateHolder.getInstance().isSecondaryUser(meetingUserStatusModel.userId)) {
            list.add(
                ActionItem.newIconModel(
                    R.string.meeting_action_close_screen,
                    R.drawable.meeting_personnel_management_close_screen_share,
                    CLOSE_SCREEN
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The custom style is applied in onCreate so that it is set before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.MeetingBottomSheetDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.meeting_dialog_attendee_action, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Guards against a fragment with no attendee model, which happens when it was not made
        // through create().
        if (!::meetingUserStatusModel.isInitialized) {
            dismissAllowingStateLoss()
            return
        }
        // touches the lazy property so the adapter is resolved up front
        attendeeActionViewModelAdapter
        // The avatar URL gets a spec parameter of 180 before it is loaded, and a default people
        // image is the fallback.
        ImageLoaderUtils.displayDefaultPeopleImage(
            context,
            ImageLoaderUtils.appendSpecParam(meetingUserStatusModel.personAvatar, 180),
            this.view?.findViewById<ImageView>(R.id.meeting_dialog_action_attendee_avatar)!!
        )
        requireView().findViewById<TextView>(
            R.id.meeting_dialog_action_attendee_name
        )!!.text = meetingUserStatusModel.personName
        requireView().findViewById<TextView>(
            R.id.meeting_dialog_action_attendee_company
        )!!.text = meetingUserStatusModel.personCompanyName
        // The host badge depends on CallHelper's view of whether this attendee is host.
        requireView().findViewById<ImageView>(
            R.id.meeting_dialog_action_attendee_iv_host
        )!!.visibility =
            if (CallHelper.getInstance().isHost(meetingUserStatusModel.userId)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // Count of items in the top group. The divider decorations mark the boundary at index
        // topSize - 1, so a value of 0 means no boundary is drawn.
        var topSize = 0
        val list: MutableList<ActionItem> = mutableListOf()
        // If the meeting model is null, run is skipped, and the sheet opens with just the header
        // and an empty list.
        val meetingCtoModel = CallHelper.getInstance().meetingModel
        meetingCtoModel?.run {
            // The model's host flag picks the host menu; otherwise only the user's own entry gets
            // actions.
            if (isHost) {
                // Tapping on themselves: transfer host goes alone in the top group (topSize = 1),
                // and the common actions follow.
                if (isHost(meetingUserStatusModel.userId)) {
                    list.add(
                        ActionItem.newIconModel(
                            R.string.meeting_action_transfer_host,
                            R.drawable.meeting_personnel_management_transfer_chair,
                            TRANSFER
                        )
                    )
                    topSize = list.size
                    addActions(list, this)
                } else {
                    // Another attendee: the common actions come first, then the con-mike toggle,
                    // and all of these form the top group.
                    addActions(list, this)
                    if (isHostMode) {
                        // No toggle is offered while the attendee has a pending mike application.
                        // Otherwise it shows disconnect if they are on con mike and invite if not.
                        if (!meetingUserStatusModel.isApplyMike) {
                            list.add(
                                if (meetingUserStatusModel.isConMike) {
                                    ActionItem.newIconModel(
                                        R.string.meeting_action_down_con_mike,
                                        R.drawable.meeting_personnel_management_disconnect,
                                        DISCONNECT
                                    )
                                } else {
                                    ActionItem.newIconModel(
                                        R.string.meeting_action_allow_con_mike,
                                        R.drawable.meeting_personnel_management_apply,
                                        INVITE_CONNECT
                                    )
                                }
                            )
                        }
                    }
                    // Example: with mic, camera and disconnect added, topSize = 3, and ban or
                    // remove lands alone at index 3 below the boundary.
                    topSize = list.size
                    list.add(
                        if (isLiveMeeting) {
                            ActionItem.newIconModel(
                                R.string.meeting_action_ban_it,
                                R.drawable.meeting_personnel_management_forbidden_words,
                                BAN_POST
                            )
                        } else {
                            ActionItem.newIconModel(
                                R.string.meeting_action_deny_it,
                                R.drawable.meeting_personnel_management_block,
                                REMOVE
                            )
                        }
                    )
                }
            } else if (meetingUserStatusModel.isMe) {
                // Self entry for a non-host: the common actions are the top group, and a
                // disconnect item for leaving con mike may follow.
                addActions(list, this)
                topSize = list.size
                if (meetingUserStatusModel.isConMike && isHostMode) {
                    list.add(
                        ActionItem.newIconModel(
                            R.string.meeting_action_down_con_mike,
                            R.drawable.meeting_personnel_management_disconnect,
                            DISCONNECT
                        )
                    )
                }
            } else {
                // run is inline, so this return leaves onViewCreated itself. No adapter or
                // dividers are set, and the list stays empty.
                return
            }
        }
        // The adapter and the click listener share the same list, so a clicked position indexes
        // straight into it.
        activity?.let {
            val adapter = AttendeeActionAdapter(it, list)
            requireView().findViewById<RecyclerView>(
                R.id.meeting_dialog_action_attendee_rv
            )!!.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(it)
                    .colorResId(R.color.meeting_normal_divider)
                    .sizeResId(R.dimen.meeting_dp_divider)
                    .marginResId(
                        R.dimen.v10_spacing_dz5,
                        R.dimen.meeting_dp_0
                    )
                    .visibilityProvider { position, parent -> isTopItem(topSize, position, parent) }
                    .build()
            )
            // The divider library hides a divider when the provider returns true. This one is
            // hidden everywhere except under index topSize - 1, where the thicker gap in the
            // dialog background color appears and the thin divider above does not.
            requireView().findViewById<RecyclerView>(
                R.id.meeting_dialog_action_attendee_rv
            )!!.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(it)
                    .colorResId(
                        R.color.meeting_dialog_bg
                    ).sizeResId(R.dimen.v10_spacing_dz2)
                    .visibilityProvider { position, parent -> isNotTopItem(topSize, position, parent) }
                    .build()
            )
            // The listener keeps a reference to the fragment so it can read the attendee model and
            // the cached view model.
            adapter.setOnItemClickListener(ActionClickListener(list, this@SingleAttendeeActionDialogFragment))
            requireView().findViewById<RecyclerView>(
                R.id.meeting_dialog_action_attendee_rv
            )!!.adapter = adapter
        }
    }

    /**
     * Turns a clicked row into a view-model call. Ban, remove and switch ask for confirmation
     * first.
     */
    class ActionClickListener constructor(
        private val actions: List<ActionItem>,
        private val fragment: SingleAttendeeActionDialogFragment
    ) : MultiItemTypeAdapter.SimpleOnItemClickListener() {
        override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
            super.onItemClick(view, holder, position)
            // The tag is the companion constant given when the item was built, not the row
            // position.
            when (actions[position].tag) {
                TRANSFER -> {
                    fragment.attendeeActionViewModelAdapter?.transferHost(fragment.activity!!)
                }
                DISCONNECT -> {
                    fragment.attendeeActionViewModelAdapter
                        ?.updateStatus(fragment.meetingUserStatusModel)
                }
                INVITE_CONNECT -> {
                    fragment.attendeeActionViewModelAdapter
                        ?.inviteConMike(fragment.meetingUserStatusModel.userId)
                }
                CAMERA -> {
                    fragment.attendeeActionViewModelAdapter
                        ?.closeAttendeeCamera(fragment.meetingUserStatusModel.userId)
                }
                MIKE -> {
                    fragment.attendeeActionViewModelAdapter
                        ?.closeAttendeeMic(fragment.meetingUserStatusModel.userId)
                }
                // Closing a file share and closing a screen share both call updateStopShareTitle.
                CLOSE_FILE -> {
                    fragment.attendeeActionViewModelAdapter
                        ?.updateStopShareTitle()
                }
                CLOSE_SCREEN -> {
                    fragment.attendeeActionViewModelAdapter
                        ?.updateStopShareTitle()
                }
                // The confirmation dialog is shown on the fragment's manager before the sheet
                // dismisses. Its callback still reaches the view model because the lazy value was
                // already resolved in onViewCreated.
                BAN_POST -> {
                    MeetingDialogFragment.Builder()
                        .setTitle(
                            ResourceUtils.getString(
                                R.string.meeting_dialog_mute_title,
                                fragment.meetingUserStatusModel.personName
                            )
                        )
                        .setOnRightClickListener { _ ->
                            fragment.attendeeActionViewModelAdapter
                                ?.setAttendeeMute(fragment.meetingUserStatusModel.userId, true)
                        }
                        .create()
                        .show(fragment.fragmentManager!!, MeetingDialogFragment.TAG)
                }
                REMOVE -> {
                    MeetingDialogFragment.Builder()
                        .setTitle(
                            ResourceUtils.getString(
                                R.string.meeting_action_remove_second,
                                fragment.meetingUserStatusModel.personName
                            )
                        )
                        .setOnRightClickListener { _ ->
                            fragment.attendeeActionViewModelAdapter
                                ?.kickAttendee(fragment.meetingUserStatusModel)
                        }
                        .create()
                        .show(fragment.fragmentManager!!, MeetingDialogFragment.TAG)
                }
                SWITCH -> {
                    MeetingDialogFragment.Builder()
                        .setTitle(
                            ResourceUtils.getString(
                                R.string.meeting_dialog_switch_title,
                                fragment.meetingUserStatusModel.personName
                            )
                        )
                        .setOnRightClickListener { _ ->
                            fragment.attendeeActionViewModelAdapter
                                ?.syncAttendeeStatus(fragment.meetingUserStatusModel)
                        }
                        .create()
                        .show(fragment.fragmentManager!!, MeetingDialogFragment.TAG)
                }
            }
            // Runs after every click, including confirm-first actions, so the sheet closes while
            // any confirmation dialog stays open.
            fragment.dismissAllowingStateLoss()
        }

    }

    companion object {
        // Action types carried by each ActionItem
        private const val TRANSFER = 0
        private const val DISCONNECT = 1
        private const val INVITE_CONNECT = 2
        private const val CAMERA = 3
        private const val MIKE = 4
        private const val CLOSE_FILE = 5
        private const val CLOSE_SCREEN = 6
        private const val BAN_POST = 7
        private const val REMOVE = 8
        private const val SWITCH = 9

        /**
         * The only place meetingUserStatusModel is assigned. The model is held in the field, not
         * in a Bundle.
         */
        fun create(meetingUserStatusModel: MeetingUserStatusModel): SingleAttendeeActionDialogFragment {
            val fragment = SingleAttendeeActionDialogFragment()
            fragment.meetingUserStatusModel = meetingUserStatusModel
            return fragment
        }

        /**
         * Marks the last item of the top group. With topSize = 3 only index 2 matches, and with
         * topSize = 0 none does. The view argument is not used.
         */
        private fun isTopItem(topSize: Int, index: Int, view: View): Boolean {
            return index == topSize - 1
        }

        private fun isNotTopItem(topSize: Int, index: Int, view: View): Boolean {
            return isTopItem(topSize, index, view).not()
        }
    }
}
