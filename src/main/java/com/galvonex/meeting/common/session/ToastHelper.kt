/*
 * Shows short toasts with a custom rounded layout near the bottom of the screen. The previous
 * toast is cancelled first, so a new message replaces it instead of queueing behind it.
 */
package com.galvonex.meeting.common.session

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import com.flyco.roundview.RoundTextView
import com.galvonex.meeting.common.R

class ToastHelper(
    private val activity: Activity,
    private val bottomMarginResId: Int = R.dimen.meeting_common_toast_margin_bottom
) {

    private val tag = ToastHelper::class.java.simpleName
    private var toast: Toast? = null

    fun show(msg: String) {
        // Only the toast this helper showed last is cancelled.
        if (toast != null) {
            toast?.cancel()
        }
        val toast = Toast.makeText(activity.applicationContext, msg, Toast.LENGTH_SHORT)
        // 加载自定义布局
        val inflater: LayoutInflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.meeting_toast, null)
        val textView: RoundTextView = view.findViewById(R.id.meeting_toast_tv)!!
        textView.text = msg
        // Replacing the view drops the default text, which is why msg is also set on the custom
        // layout's text view.
        toast.view = view
        // The margin is read in pixels and truncated on each call, then used as the y offset from
        // the bottom.
        val marginBottom = activity.resources.getDimension(bottomMarginResId).toInt()
        toast.setGravity(Gravity.BOTTOM, 0, marginBottom)
        toast.show()
        this.toast = toast
    }
}
