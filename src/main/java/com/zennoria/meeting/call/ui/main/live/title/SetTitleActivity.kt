/*
 * Edits the meeting title. The field starts with the current title and the cursor at its end, and
 * the Save control in the title bar sends the trimmed text through SetTitleViewModel.updateTitle.
 * A text watcher dims Save and the clear button while the field is empty. The keyboard opens after
 * a delay and closes on Done, on a touch of the root view, on save and on back; back waits before
 * finishing so the keyboard can close first.
 */
package com.zennoria.meeting.call.ui.main.live.title

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.galvonex.common.util.NetworkTipUtils
import com.galvonex.utils.ViewClickBinder
import com.galvonex.widget.TextWatcherAdapter
import com.zennoria.meeting.call.MeetingResources.ColorRes
import com.zennoria.meeting.call.MeetingResources.IdRes
import com.zennoria.meeting.call.MeetingResources.LayoutRes
import com.zennoria.meeting.call.MeetingResources.MeetingStrings
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity

/**
 * 设置标题界面
 */
class SetTitleActivity : ChildMeetingActivity<SetTitleViewModel>() {

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SetTitleActivity::class.java))
        }
    }

    override fun getViewModelClass() = SetTitleViewModel::class.java

    override fun getContentLayoutRes() = LayoutRes.meeting_dialog_vs_title

    override fun getTitleRes() = MeetingStrings.meeting_update_title

    override fun initContent() {
        rightControlView.setTextColor(ContextCompat.getColor(this, ColorRes.meeting_theme))
        setRightText(MeetingStrings.meeting_save)
        setRightVisibility(View.VISIBLE)
        rightControlView.alpha = 0.5f

        findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!.setText(viewModel.title)
        // Puts the cursor after the last character of the prefilled title.
        findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!.setSelection(viewModel.title.length)

        ViewClickBinder.bindThrottledClick(findViewById<ImageView>(IdRes.meeting_dialog_vs_title_clear)!!) {
            findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!.setText("")
        }

        ViewClickBinder.bindThrottledClick(rightControlView) {
            // Trimming means a field holding only spaces counts as empty, and "  Weekly sync " is
            // saved as "Weekly sync".
            val title = findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!.text.toString().trim()
            if (title.isNotEmpty()) {
                viewModel.updateTitle(title)
                NetworkTipUtils.hideKeyboard(findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!)
            } else {
                // An empty title sends no request; only the empty-title message resource is passed
                // to setTitleById.
                viewModel.setTitleById(MeetingStrings.meeting_toast_empty_title)
            }
        }

        // Done hides the keyboard, clears focus and consumes the action. Any other action is
        // consumed only when it comes from an Enter key event.
        findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    NetworkTipUtils.hideKeyboard(findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!)
                    findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!.clearFocus()
                    true
                }
                else -> {
                    (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
                }
            }
        }

        findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Save is only dimmed, not disabled, so the empty check in the save handler is
                // what stops an empty submit; the clear button is made unclickable as well.
                if (s?.toString().isNullOrEmpty()) {
                    rightControlView.alpha = 0.5f
                    findViewById<ImageView>(IdRes.meeting_dialog_vs_title_clear)!!.isClickable = false
                    findViewById<ImageView>(IdRes.meeting_dialog_vs_title_clear)!!.alpha = 0.5f
                } else {
                    rightControlView.alpha = 1f
                    findViewById<ImageView>(IdRes.meeting_dialog_vs_title_clear)!!.isClickable = true
                    findViewById<ImageView>(IdRes.meeting_dialog_vs_title_clear)!!.alpha = 1f
                }
            }
        })

        // 显示键盘
        findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!.postDelayed({
            // Runs 500 ms after initContent, posted on the field itself.
            NetworkTipUtils.showKeyboard(findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!)
        }, 500)

        // 根视图点击事件
        rootView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                NetworkTipUtils.hideKeyboard(findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!)
                // performClick is called so accessibility services see the touch as a click.
                rootView.performClick()
            }
            // Returning false leaves the touch unconsumed, so the views under it still get it.
            false
        }
    }

    override fun handleLeftClick(view: View): Boolean {
        NetworkTipUtils.hideKeyboard(findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!)
        // Finishing 300 ms later gives the keyboard time to close; returning true tells the base
        // class that the back click was handled.
        findViewById<EditText>(IdRes.meeting_dialog_vs_title_et)!!.postDelayed({
            finish()
        }, 300L)
        return true
    }
}
