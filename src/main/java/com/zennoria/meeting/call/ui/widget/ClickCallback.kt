package com.zennoria.meeting.call.ui.widget

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * A touch listener that reports a tap but lets the view keep handling the touch (a list still
 * scrolls, its items still get their own clicks). A tap is a press and release that moves less
 * than the touch slop and lasts less than the long-press time.
 */
abstract class ClickCallback : View.OnTouchListener {

    private var downX = 0f
    private var downY = 0f
    private var downTime = 0L

    abstract fun onClick(v: View)

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = event.eventTime
            }
            MotionEvent.ACTION_UP -> {
                val slop = ViewConfiguration.get(v.context).scaledTouchSlop
                val moved = Math.abs(event.x - downX) > slop || Math.abs(event.y - downY) > slop
                val long = event.eventTime - downTime >= ViewConfiguration.getLongPressTimeout()
                if (!moved && !long) {
                    onClick(v)
                }
            }
        }
        return false
    }
}
