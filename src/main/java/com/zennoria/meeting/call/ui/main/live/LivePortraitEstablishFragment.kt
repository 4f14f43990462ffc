/*
 * Sets up the portrait screen where a live session is created, before joining. Taps on the submit,
 * close and switch views are forwarded to MeetingViewModel, and the submit path reads the title
 * field and checkbox at click time and passes them to joinRoom. Two meetingPanel streams are
 * observed with the fragment as lifecycle owner: one supplies a keyboard height that shifts the
 * bottom panel, the other picks the speaker or headset icon. Every handler finds its views through
 * requireView(), so each one needs the fragment's view to exist when it runs.
 */
package com.zennoria.meeting.call.ui.main.live

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import com.melvenix.android.ui.StatusBarUtils
import com.galvonex.common.ui.widget.PressAlphaImageView
import com.galvonex.common.util.NetworkTipUtils
import com.galvonex.log.Logger
import com.galvonex.utils.ViewClickBinder
import com.galvonex.widget.TextWatcherAdapter as SimpleTextWatcher
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.ui.MeetingViewModel

/**
 * Description：直播 竖屏创建界面
 *
 */
class LivePortraitEstablishFragment : Fragment() {

    companion object {
        /**
         * Takes no parameters and sets no arguments bundle, so the fragment holds no per-instance
         * configuration.
         */
        fun newInstance(): LivePortraitEstablishFragment {
            val fragment = LivePortraitEstablishFragment()
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false so the fragment manager, not the inflater, adds the view to the
        // container.
        return inflater.inflate(
            MeetingResources.LayoutRes.meeting_fra_live_portrait_establish,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0及以上 顶部留出状态栏高度
            val preStatusRl =
                requireView().findViewById<RelativeLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_root)!!
            // setPadding replaces all four sides, so any left, right or bottom padding declared on
            // the root in the layout is reset to zero here.
            preStatusRl.setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0)
        }
        // This single view model reference is captured by every click handler and observer below.
        val viewModel = MeetingViewModel.obtain(activity)
        //标题
        val hint =
            requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_hint)!!
        // The title is read only once, when the view is created, so later changes to
        // viewModel.title do not update this hint.
        hint.text = viewModel.title

        //创建会议
        ViewClickBinder.bindThrottleClick(
            requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_submit)!!
        ) {
            submitTitle(viewModel)
        }

        //关闭
        ViewClickBinder.bindThrottleClick(
            requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_close)!!
        ) {
            closeEstablish(viewModel)
        }

        //切换按钮
        ViewClickBinder.bindThrottleClick(
            requireView().findViewById<View>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_switch)!!
        ) {
            toggleSwitch(viewModel)
        }
        //键盘监听
        viewModel.meetingPanel.indexState.observe(this) {
            // The pair's first value is taken as the keyboard height and its second value is only
            // logged.
            onKeyboardHeightChanged(it)
        }

        //键盘完成键收起键盘
        requireView().findViewById<EditText>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_title)!!
            .setOnEditorActionListener { v, actionId, event ->
                onEditorAction(v, actionId, event)
            }
        //标题变化
        requireView().findViewById<EditText>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_title)!!
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    super.onTextChanged(s, start, before, count)
                    // A null or empty title shows the hint, and any typed character hides it.
                    // INVISIBLE keeps the hint's layout space, so the surrounding views do not
                    // shift.
                    if (s.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_hint)!!.visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_hint)!!.visibility =
                            View.INVISIBLE
                    }

                }
            })
        //扬声器 听筒切换 初始化
        viewModel.meetingPanel.videoCount.observeRawValue(this) {
            // A value of 0 selects the headset icon and any other value selects the speaker icon.
            updateSpeakerIcon(it)
        }
    }


    /**
     * 提交标题
     */
    private fun submitTitle(viewModel: MeetingViewModel) {
        val actTitle =
            requireView().findViewById<EditText>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_title)!!.text.toString()
        // The second argument is the checkbox state at the moment of the tap.
        viewModel.joinRoom(
            actTitle,
            requireView().findViewById<CheckBox>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_cb)!!.isChecked
        )
    }

    /**
     * 关闭当前界面
     */
    private fun closeEstablish(viewModel: MeetingViewModel) {
        viewModel.close()
    }

    /**
     * 切换按钮点击
     */
    private fun toggleSwitch(viewModel: MeetingViewModel) {
        viewModel.stopRtc()
    }


    /**
     * 键盘高度监听事件
     */
    private fun onKeyboardHeightChanged(it: Pair<Int, Boolean>) {
        Logger.d("keyBoardLiveData", ":" + it.first + "," + it.second + " ")
        // The !! throws if the pair arrives with a null height.
        val height = it.first!!
        // A height of zero means the keyboard is gone. The panel returns to its laid-out position
        // and the title loses focus.
        if (height == 0) {
            requireView().findViewById<RelativeLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_ly_bottom)!!.translationY =
                0f
            requireView().findViewById<EditText>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_title)!!.clearFocus()
        } else {
            // The panel is raised by the keyboard height minus the dimension. For example, if the
            // dimension resolves to 300 px and the keyboard is 900 px tall, translationY is 300 −
            // 900 = −600, which moves the panel up 600 px.
            requireView().findViewById<RelativeLayout>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_ly_bottom)!!.translationY =
                requireContext().resources.getDimension(MeetingResources.DimenRes.meeting_dp_100) - height
        }
    }

    /**
     * 键盘完成键收起键盘
     */
    private fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // For the Done action the keyboard is hidden, the title is unfocused and the action is
        // consumed by returning true.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 隐藏虚拟键盘
            NetworkTipUtils.hideSoftInput(activity)
            requireView().findViewById<EditText>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_title)!!.clearFocus()
            return true
        }
        // Any other action is consumed only when it comes with an Enter key event, and nothing
        // else is done for it. A null event returns false, leaving the action to default handling.
        return event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
    }

    /**
     * 扬声器 听筒切换 切换listener
     * 0:听筒，其他:扬声器
     */
    private fun updateSpeakerIcon(it: Int) {
        val view =
            requireView().findViewById<PressAlphaImageView>(MeetingResources.IdRes.meeting_fra_live_portrait_establish_speaker)!!
        if (it == 0) {
            view.setImageResource(MeetingResources.DrawableRes.meeting_nav_headset)
        } else {
            view.setImageResource(MeetingResources.DrawableRes.meeting_nav_speaker)
        }
    }
}
