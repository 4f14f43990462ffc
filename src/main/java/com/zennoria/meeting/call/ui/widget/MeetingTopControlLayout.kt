/*
 * A top control bar for the meeting screen. bindViewModel wires its buttons, title gestures,
 * recording icon and LiveData observers to a MeetingViewModel, while setLiveStyle, setTitle and
 * ivRotate let the host restyle the bar or reach parts of it. The visibility of the camera-switch
 * and rotate buttons depends on two inputs that updateSwitchState combines: the normalView flag
 * and the microphoneEnabled value. setNormalView can be called before or after binding, and once a
 * view model is stored it re-applies the latest microphoneEnabled value so the buttons match the
 * new mode. Several click paths cast context to FragmentActivity, so the host must be one.
 */
package com.zennoria.meeting.call.ui.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jakewharton.rxbinding2.view.RxView
import com.melvenix.android.util.ResourceUtils
import com.dornemex.eas.eclite.model.Me
import com.galvonex.app.context.AppContextHolder
import com.galvonex.common.ui.widget.PressAlphaImageView
import com.galvonex.framework.router.Router
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.helper.ExemptRoomIds
import com.zennoria.meeting.call.ui.MeetingViewModel
import com.zennoria.meeting.call.ui.beauty.BeautyParamsControlDialogFragment
import com.zennoria.meeting.call.ui.beauty.FrameParamsControlDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class MeetingTopControlLayout @JvmOverloads constructor(context: Context,
                                                        attrs: AttributeSet? = null,
                                                        defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Kept only so setNormalView can read the current microphoneEnabled value. It stays null until
     * bindViewModel runs.
     */
    private var viewModel: MeetingViewModel? = null

    private var normalView = true

    init {
        ConstraintLayout.inflate(context, MeetingResources.LayoutRes.meeting_ly_top_control, this)
        // consume clicks so they do not reach the views below
        setOnClickListener { }
    }

    /**
     * In normal mode, enabled shows the switch button and makes the rotate button INVISIBLE, which
     * keeps its space, while disabled removes both with GONE. In the other mode only the switch
     * button toggles between VISIBLE and INVISIBLE, and the rotate button keeps the VISIBLE state
     * that setNormalView gave it.
     */
    private fun updateSwitchState(enabled: Boolean) {
        if (normalView) {
            if (enabled) {
                findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_ly_top_control_switch)!!.visibility = View.VISIBLE
                findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_ly_top_control_land)!!.visibility = View.INVISIBLE
            } else {
                findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_ly_top_control_switch)!!.visibility = View.GONE
                findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_ly_top_control_land)!!.visibility = View.GONE
            }
        } else {
            findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_ly_top_control_switch)!!.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
        }
    }

    fun bindViewModel(meetingViewModel: MeetingViewModel, owner: LifecycleOwner, isNormalView: Boolean) {
        // This runs before viewModel is assigned, so it re-applies nothing here. The
        // microphoneEnabled observer below supplies the first value instead.
        setNormalView(isNormalView)
        this.viewModel = meetingViewModel
        if (!isNormalView) {
            findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_ly_top_control_land)!!.visibility = View.VISIBLE
        }
        ViewClickBinder.bindThrottledClick(findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_ly_top_control_switch)!!) {
            meetingViewModel.switchCamera()
        }
        ViewClickBinder.bindThrottledClick(findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_ly_top_control_exit)!!) {
            meetingViewModel.refreshHostState()
        }
        ViewClickBinder.bindThrottledClick(findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_ly_top_control_sus)!!) {
            // The cast to FragmentActivity happens at click time, so a view inflated with any
            // other context type throws ClassCastException.
            meetingViewModel.joinMeeting(context as FragmentActivity)
        }
        // The debug long-press and the dialog gestures below exist only for meetings that contain
        // video.
        if (meetingViewModel.meetingModel.isContainVideo) {
            // Returning true consumes the long press, so it does not also count as a click.
            findViewById<TextView>(MeetingResources.IdRes.meeting_ly_top_control_title)!!.setOnLongClickListener {
                meetingViewModel.toggleDebug()
                true
            }

            //特定的用户 用于设置美颜参数
            if (ExemptRoomIds.roomIds.contains(Me.get().open_eid)) {
                //美颜开关
                val titleClicks = RxView.clicks(findViewById<TextView>(MeetingResources.IdRes.meeting_ly_top_control_title)!!).share()
                // share() lets buffer and its debounce boundary use one click subscription. Each
                // batch closes once 300 ms pass without a tap, so three quick taps followed by a
                // pause give a list of size 3 and open the beauty dialog, two taps open the frame
                // dialog, and any other count does nothing.
                titleClicks.buffer(titleClicks.debounce(300, TimeUnit.MILLISECONDS))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { util ->
                            when (util.size) {
                                2 -> FrameParamsControlDialogFragment.factory
                                        .newInstance()
                                        .show((context as FragmentActivity).supportFragmentManager, "FrameParamsControlDialogFragment")

                                3 -> BeautyParamsControlDialogFragment.factory
                                        .newInstance()
                                        .show((context as FragmentActivity).supportFragmentManager, "BeautyParamsControlDialogFragment")

                                else -> {
                                }
                            }


                        }
            }
        }
        // LiveData delivers the current value once the owner starts, which sets the initial button
        // visibility.
        meetingViewModel.meetingPanel.microphoneEnabled.observe(owner, Observer { enabled -> updateSwitchState(enabled) })
        meetingViewModel.meetingPanel.currentUserId.observe(owner, Observer { host -> findViewById<TextView>(MeetingResources.IdRes.meeting_main_top_host)!!.text = ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_format_host, host) })
        meetingViewModel.meetingPanel.filteredText.observe(owner, Observer { time -> findViewById<TextView>(MeetingResources.IdRes.meeting_main_top_time)!!.text = ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_format_time, time) })
        // The recording icon is shown and animated only for meetings with a summary. It becomes
        // clickable only when shortHandInfoUrl is non-empty.
        if (meetingViewModel.meetingModel.haveSummary()) {
            findViewById<ImageView>(MeetingResources.IdRes.meeting_top_audio_recording)!!.visibility = View.VISIBLE

            val anim = findViewById<ImageView>(MeetingResources.IdRes.meeting_top_audio_recording)!!.drawable
            if (anim is AnimationDrawable) {
                anim.start()
            }

            if (!TextUtils.isEmpty(meetingViewModel.meetingModel.shortHandInfoUrl)) {
                ViewClickBinder.bindThrottledClick(findViewById<ImageView>(MeetingResources.IdRes.meeting_top_audio_recording)!!) {
                    // Routes with the application context and passes the URL under the webviewUrl
                    // key.
                    Router.build(AppContextHolder.getAppContext(), "cloudhub://web/new")
                            .withBundle(Bundle().apply{
                                putString("webviewUrl", meetingViewModel.meetingModel.shortHandInfoUrl)
                            })
                            .navigate()
                }
            }
        } else {
            findViewById<ImageView>(MeetingResources.IdRes.meeting_top_audio_recording)!!.visibility = View.GONE
        }
    }

    /**
     * Looks the rotate button up on every access, so callers can attach their own behaviour to it.
     */
    val ivRotate: ImageView
        get() = findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_ly_top_control_land)!!

    fun setLiveStyle() {
        findViewById<TextView>(MeetingResources.IdRes.meeting_main_top_host)!!.setTextColor(ContextCompat.getColor(context, MeetingResources.ColorRes.white_80))
        findViewById<ImageView>(MeetingResources.IdRes.meeting_main_top_space)!!.setImageResource(MeetingResources.ColorRes.white_80)
        findViewById<TextView>(MeetingResources.IdRes.meeting_main_top_time)!!.setTextColor(ContextCompat.getColor(context, MeetingResources.ColorRes.white_80))
        findViewById<TextView>(MeetingResources.IdRes.meeting_ly_top_control_title)!!.setTextColor(ContextCompat.getColor(context, MeetingResources.ColorRes.fc30))
    }

    fun setNormalView(normalView: Boolean) {
        this.normalView = normalView
        if (!this.normalView) {
            findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_ly_top_control_land)!!.visibility = View.VISIBLE
        }
        // Does nothing before bindViewModel or while microphoneEnabled has no value yet.
        viewModel?.meetingPanel?.microphoneEnabled?.value?.let { updateSwitchState(it) }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(MeetingResources.IdRes.meeting_ly_top_control_title)!!.text = title
    }
}
