/*
 * Shows a phone-style meeting screen in one of two layouts, chosen by the "CALLING" argument. One
 * is an incoming-call layout with accept and reject; the other is an in-call layout with mute,
 * speaker, hand-off and sus controls. In calling mode the fragment takes the activity's
 * PhoneCallingViewModel, fills the caller card from its meetingCalling data and waits on
 * answeredLiveData, whose value switches it to the in-call layout and drops that view model. The
 * in-call layout is driven by the meetingPanel of MeetingViewModel: each observed field redraws
 * one control, and each click calls back into MeetingViewModel. The companion's helpers take the
 * fragment as receiver or argument and reach its private members.
 */
package com.zennoria.meeting.call.ui.main.phone

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.melvenix.android.ui.StatusBarUtils
import com.galvonex.common.ui.widget.PressAlphaImageView
import com.galvonex.meeting.common.widget.PhoneIconView
import com.galvonex.utils.ImageLoader
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.MeetingViewModel

/**
 * A disabled button stays visible at half opacity, so the user sees it cannot be used now.
 */
private fun View.setEnableWithAlpha(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}

class PhoneNormalFragment : Fragment() {
    /**
     * Resolved on first use rather than at construction, when the fragment may not yet have an
     * activity to pass to obtain.
     */
    private val meetingViewModel: MeetingViewModel by lazy { MeetingViewModel.obtain(activity) }
    /**
     * Set only in calling mode and reset to null once the call is answered; accept and reject use
     * a safe call, so they do nothing after that.
     */
    private var callingViewModel: PhoneCallingViewModel? = null
    /**
     * False when the fragment has no arguments, as with create(), so that path opens the in-call
     * layout directly.
     */
    private val callingMode: Boolean
        get() = arguments?.getBoolean("CALLING") ?: false

    class Factory {
        fun create(): PhoneNormalFragment {
            return PhoneNormalFragment()
        }

        /**
         * Passing false gives the same in-call layout as create().
         */
        fun createForCalling(needFindMeeting: Boolean): PhoneNormalFragment {
            return PhoneNormalFragment().apply {
                // Read in onViewCreated to choose the calling layout or the normal layout; kept in
                // the arguments, so a fragment the system re-creates keeps it.
                arguments = Bundle().apply { putBoolean("CALLING", needFindMeeting) }
            }
        }
    }

    companion object {
        @JvmField
        val FACTORY = Factory()

        /**
         * Fills the caller card from a host status update: sharp avatar, name, department, and the
         * same avatar blurred and tinted as the background. Bound only when the in-call layout was
         * opened with initializeUserInfo true.
         */
        private fun PhoneNormalFragment.bindUserStatus(status: MeetingUserStatusModel) {
            ImageLoader.fromFragment(this)
                .asAvatar()
                .withSpec(status.personAvatar)
                .into(requireView().findViewById<ImageView>(MeetingResources.IdRes.meeting_fra_phone_avatar)!!)
            requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_phone_name)!!.text = status.personName
            requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_phone_part)!!.text = status.departmentName
            ImageLoader.fromFragment(this)
                .blur()
                .tint(MeetingResources.ColorRes.fcu4_95)
                .appendSpec(status.personAvatar)
                .into(requireView().findViewById<ImageView>(MeetingResources.IdRes.meeting_fra_phone_background)!!)
        }

        private fun PhoneNormalFragment.updateTimeText(time: String) {
            val ringing = CallHelper.getInstance().isRinging
            // While the call still rings or the meeting has not started, the incoming time is
            // dropped and the waiting-to-join text is shown; e.g. "00:12" arriving while ringing
            // still shows the waiting text.
            if (ringing || !meetingViewModel.isStarted()) {
                requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_phone_time)!!.setText(MeetingResources.MeetingStrings.meeting_phone_waiting_join)
            } else {
                requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_phone_time)!!.text = time
            }
        }

        /**
         * Mode 0 shows the headset icon and disables the button at half opacity; mode 1 shows the
         * speaker icon; every other value shows speaker-off. Modes other than 0 also apply the
         * light tint and re-enable the button.
         */
        private fun PhoneNormalFragment.updateSpeakerIcon(mode: Int) {
            if (mode == 0) {
                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_speaker)!!
                    .setImageResource(MeetingResources.DrawableRes.meeting_surface_headset)

                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_speaker)!!
                    .iconView
                    .setEnableWithAlpha(false)
            } else if (mode == 1) {
                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_speaker)!!
                    .setImageResource(MeetingResources.DrawableRes.speaker_surface)

                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_speaker)!!
                    .iconView
                    .setImageTintList(ContextCompat.getColorStateList(context!!, MeetingResources.ColorRes.meeting_icon_light))

                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_speaker)!!
                    .iconView
                    .setEnableWithAlpha(true)
            } else {
                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_speaker)!!
                    .setImageResource(MeetingResources.DrawableRes.meeting_speakeroff_surface)

                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_speaker)!!
                    .iconView
                    .setImageTintList(ContextCompat.getColorStateList(context!!, MeetingResources.ColorRes.meeting_icon_light))

                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_speaker)!!
                    .iconView
                    .setEnableWithAlpha(true)
            }
        }

        private fun PhoneNormalFragment.updateMuteIcon(mode: Int) {
            // Only 1 shows the mike-on icon; 0, 2 or any other value shows mike off.
            if (mode == 1) {
                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_mike)!!
                    .setImageResource(MeetingResources.DrawableRes.meeting_surface_mike_on)
            } else {
                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_mike)!!
                    .setImageResource(MeetingResources.DrawableRes.meeting_surface_mike_off)
            }
        }

        /**
         * After the call is answered callingViewModel is null, so a late tap does nothing;
         * activity!! throws if the fragment is no longer attached.
         */
        private fun onAcceptClicked(phone: PhoneNormalFragment) {
            phone.callingViewModel?.join(phone.activity!!)
        }

        private fun onRejectClicked(phone: PhoneNormalFragment) {
            phone.callingViewModel?.reject(phone.activity!!)
        }

        /**
         * Runs for any answeredLiveData value, true or false alike. Observers are removed before
         * the reference is dropped, because afterwards there is no handle left to remove them
         * with. The in-call layout then opens with initializeUserInfo false, so the caller card
         * keeps the meetingCalling data instead of rebinding from hostStatus.
         */
        private fun onCallEnded(phone: PhoneNormalFragment, answered: Boolean) {
            phone.callingViewModel?.answeredLiveData?.removeObservers(phone)
            phone.callingViewModel = null
            phone.showNormalLayout(false)
        }

        private fun onMuteClicked(phone: PhoneNormalFragment) {
            phone.meetingViewModel.toggleMike()
        }

        private fun onSpeakerClicked(phone: PhoneNormalFragment) {
            phone.meetingViewModel.toggleSpeaker()
        }

        private fun onSuspendClicked(phone: PhoneNormalFragment) {
            phone.meetingViewModel.joinMeeting(phone.activity)
        }

        private fun onHandOffClicked(phone: PhoneNormalFragment) {
            phone.meetingViewModel.cancelHandOff()
        }

        /**
         * The emitted value is not used; any change in callAnswered just redraws the hand-off
         * button and the time text.
         */
        private fun onNormalStateChanged(phone: PhoneNormalFragment, on: Boolean) {
            phone.updateHandOffView()
        }
    }

    /**
     * Reached from onViewCreated in normal mode, or from onCallEnded once the call is answered.
     * Swaps the calling group for the normal group and shows the sus button, then subscribes to
     * the panel and binds the in-call buttons.
     */
    private fun showNormalLayout(initializeUserInfo: Boolean) {
        requireView().findViewById<Group>(MeetingResources.IdRes.meeting_fra_phone_group_calling)!!
            .visibility = View.GONE
        requireView().findViewById<Group>(MeetingResources.IdRes.meeting_fra_phone_group_normal)!!
            .visibility = View.VISIBLE
        requireView().findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_fra_phone_sus)!!
            .visibility = View.VISIBLE

        // On API 23 and above the status bar height is added to the sus button's current top
        // margin; e.g. a 24 px margin with a 63 px bar becomes 87 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val statusBarHeight = StatusBarUtils.getStatusBarHeight(activity)
            val layoutParams = requireView().findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_fra_phone_sus)!!.layoutParams
            // Only margin-capable params carry a top margin; with any other param type the button
            // stays where it is.
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.topMargin += statusBarHeight
                // Reassigning the params makes the view lay itself out again with the new margin.
                requireView().findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_fra_phone_sus)!!
                    .layoutParams = layoutParams
            }
        }

        // Drawn once now, so the button label and the time are set before the first callAnswered
        // value arrives.
        updateHandOffView()

        meetingViewModel.meetingPanel
            .callAnswered
            .observeRawValue(this) {
                onNormalStateChanged(this@PhoneNormalFragment, it)
            }

        // In the answered-call path this stays off, since the card already holds the caller's
        // meetingCalling data.
        if (initializeUserInfo) {
            meetingViewModel.meetingPanel
                .hostStatus
                .observeRawValue(this) {
                    bindUserStatus(it)
                }
        }

        // layoutMode drives the mike icon and videoCount drives the speaker icon, through the mode
        // values handled by those two helpers.
        meetingViewModel.meetingPanel
            .layoutMode
            .observeRawValue(this) {
                updateMuteIcon(it)
            }

        meetingViewModel.meetingPanel
            .videoCount
            .observeRawValue(this){
                updateSpeakerIcon(it)
            }

        // The time reaches the screen only once ringing has stopped and the meeting has started;
        // until then updateTimeText shows the waiting text.
        meetingViewModel.meetingPanel
            .filteredText
            .observeRawValue(this) {
                updateTimeText(it)
            }

        ViewClickBinder.bindThrottledClick(requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_mike)!!.iconView) {
            onMuteClicked(this)
        }

        ViewClickBinder.bindThrottledClick(requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_hand_off)!!.iconView) {
            onHandOffClicked(this)
        }

        ViewClickBinder.bindThrottledClick(requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_speaker)!!.iconView) {
            onSpeakerClicked(this)
        }

        ViewClickBinder.bindThrottledClick(view?.findViewById<View>(MeetingResources.IdRes.meeting_fra_phone_sus)!!) {
            onSuspendClicked(this)
        }
    }

    /**
     * For the creator: while ringing or not started, the time shows the waiting text and the
     * button reads cancel; otherwise the time shows recordTime and the button reads hand off. For
     * everyone else the button always reads hand off, and the time is recordTime once started and
     * empty before. E.g. a non-creator before the start sees a blank time.
     */
    private fun updateHandOffView() {
        if (meetingViewModel.meetingModel.isCreator) {
            if (CallHelper.getInstance().isRinging || !meetingViewModel.isStarted()) {
                requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_phone_time)!!.setText(MeetingResources.MeetingStrings.meeting_phone_waiting_join)
                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_hand_off)!!
                    .setText(MeetingResources.MeetingStrings.meeting_cancel)
            } else {
                requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_phone_time)!!.text = CallHelper.getInstance().recordTime
                requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_hand_off)!!
                    .setText(MeetingResources.MeetingStrings.meeting_function_hand_off)
            }
        } else {
            if (meetingViewModel.isStarted()) {
                requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_phone_time)!!.text = CallHelper.getInstance().recordTime
            } else {
                requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_phone_time)!!.text = ""
            }
            requireView().findViewById<PhoneIconView>(MeetingResources.IdRes.meeting_fra_phone_hand_off)!!
                .setText(MeetingResources.MeetingStrings.meeting_function_hand_off)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(MeetingResources.LayoutRes.meeting_fra_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The calling layout is built here; the in-call layout only appears after answeredLiveData
        // emits.
        if (callingMode) {
            callingViewModel = PhoneCallingViewModel.FACTORY.obtain(activity!!)
            // With no meetingCalling data the caller card keeps whatever the inflated layout
            // holds.
            callingViewModel?.meetingCalling?.let { meeting ->
                ImageLoader.fromFragment(this)
                    .asAvatar()
                    .withSpec(meeting.avatar)
                    .into(requireView().findViewById<ImageView>(MeetingResources.IdRes.meeting_fra_phone_avatar)!!)
                requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_phone_name)!!.text = meeting.name
                requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_phone_part)!!.text = meeting.department
                // In calling mode the time view shows the meeting title until the in-call layout
                // takes over.
                requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_phone_time)!!.text = meeting.title
                ImageLoader.fromFragment(this)
                    .blur()
                    .tint(MeetingResources.ColorRes.fcu4_95)
                    .appendSpec(meeting.avatar)
                    .into(requireView().findViewById<ImageView>(MeetingResources.IdRes.meeting_fra_phone_background)!!)
            }

            // INVISIBLE rather than GONE keeps the button's space in the layout while it cannot be
            // pressed.
            requireView().findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_fra_phone_sus)!!
                .visibility = View.INVISIBLE

            requireView().findViewById<Group>(MeetingResources.IdRes.meeting_fra_phone_group_calling)!!
                .visibility = View.VISIBLE
            requireView().findViewById<Group>(MeetingResources.IdRes.meeting_fra_phone_group_normal)!!
                .visibility = View.GONE

            ViewClickBinder.bindThrottledClick(this.view?.findViewById<View>(MeetingResources.IdRes.meeting_fra_phone_reject)!!) {
                onRejectClicked(this)
            }

            ViewClickBinder.bindThrottledClick(this.view?.findViewById<View>(MeetingResources.IdRes.meeting_fra_phone_accept)!!) {
                onAcceptClicked(this)
            }

            // Observed with this fragment as owner; onCallEnded removes it again once the call is
            // answered.
            callingViewModel?.answeredLiveData?.observeRawValue(this) {
                onCallEnded(this, it)
            }
        } else {
            showNormalLayout(true)
        }
    }
}
