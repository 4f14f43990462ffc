/*
 * Drop-down menu with manage, market and custom entries that passes each tap to one MenuListener
 * and then closes itself. The constructor builds the whole view, and it hides the manage and
 * market rows unless TeamPrefs reports the user as an app manager. Taps reach no one until
 * setListener has been called; the window still closes.
 */
package com.galvonex.newappcenter.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.res.ResourcesCompat
import com.melvenix.android.data.prefs.TeamPrefs
import com.galvonex.appcenter.R

class AppCenterMenuPopUpWindow(private val context: Context) : PopupWindow(context), View.OnClickListener {

    private var listener: MenuListener? = null

    interface MenuListener {
        fun onManageClick()
        fun onMarketClick()
        fun onCustomClick()
    }

    init {
        // 设置可获得焦点
        isFocusable = true
        isTouchable = true
        // Together with the transparent background drawable set below, this lets a tap outside the
        // menu close the window.
        isOutsideTouchable = true
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.resources, R.color.transparent, null))

        val contentView = LayoutInflater.from(context).inflate(R.layout.m_appcenter_menu_popup, null)
        contentView.apply {
            this@AppCenterMenuPopUpWindow.contentView = this
            if (!TeamPrefs.isAppManager()) {
                findViewById<View>(R.id.ll_manage)!!.visibility = View.GONE
                findViewById<View>(R.id.ll_market)!!.visibility = View.GONE
            }
            // Listeners are attached even to rows hidden above, because a GONE view gets no taps.
            findViewById<View>(R.id.ll_manage)!!.setOnClickListener(this@AppCenterMenuPopUpWindow)
            findViewById<View>(R.id.ll_market)!!.setOnClickListener(this@AppCenterMenuPopUpWindow)
            findViewById<View>(R.id.ll_custom)!!.setOnClickListener(this@AppCenterMenuPopUpWindow)
        }
    }

    fun setListener(listener: MenuListener) {
        this.listener = listener
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_manage -> listener?.onManageClick()
            R.id.ll_market -> listener?.onMarketClick()
            R.id.ll_custom -> listener?.onCustomClick()
        }
        // Runs after every tap, even when no listener is set or the id matches none of the three
        // rows.
        dismiss()
    }
}
