/*
 * A drop-down menu for the detail screen with service and remove entries, of which the service
 * entry is hidden at creation. Each click is passed to the listener set through setMenuListener,
 * and then the window closes.
 */
package com.galvonex.newappcenter.ui.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.res.ResourcesCompat
import com.galvonex.appcenter.R

class AppDetailMenuPopUpWindow(private val context: Context) : PopupWindow(context), View.OnClickListener {

    private var menuListener: MenuListener? = null



    init {
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true

        // A background drawable is set so that touches outside can dismiss the window.
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.resources, R.color.transparent, null))
        val view = LayoutInflater.from(context)
                .inflate(R.layout.m_appcenter_detail_popup, null)
        contentView = view

        view.findViewById<View>(R.id.ll_service)!!.setOnClickListener(this)

        view.findViewById<View>(R.id.ll_remove)!!.setOnClickListener(this)
        // Hidden, so only the remove entry is visible in the menu.
        view.findViewById<View>(R.id.ll_service)!!.visibility = View.GONE
    }

    fun setMenuListener(listener: MenuListener) {
        this.menuListener = listener
    }

    interface MenuListener {
        fun onServiceClick()
        fun onRemoveClick()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_service -> menuListener?.onServiceClick()
            R.id.ll_remove -> menuListener?.onRemoveClick()
        }

        // Closes after every click, even when no listener was set.
        dismiss()
    }
}
