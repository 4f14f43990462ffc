/*
 * Shows a tips dialog with a header and three icon-and-text rows, filled from one of two fixed
 * resource sets chosen by a boolean. Callers create it through newInstance, which stores the flag
 * in the fragment arguments. onCreateView reads the flag back after inflating, then sets every
 * image, string and header visibility in a single branch. The start button dismisses the dialog.
 * Back press can still cancel it, but a touch outside cannot.
 */
package com.galvonex.newappcenter.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galvonex.appcenter.R

class AppCenterNewVersionTipsDialog : DialogFragment() {

    /**
     * Defaults to the regular set and is overwritten from the arguments on each onCreateView, so
     * the bundle decides the mode, not an earlier value.
     */
    private var managerMode: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.m_appcenter_fag_new_version_tips_dialog, container)
        arguments?.let {
            managerMode = it.getBoolean(EXTRA_MANAGER_MODE, false)
        }

        val iv_dialog_head: ImageView = view.findViewById(R.id.iv_dialog_head)!!
        val tv_dialog_head: TextView = view.findViewById(R.id.tv_dialog_head)!!
        val tv_dialog_manager_head: TextView = view.findViewById(R.id.tv_dialog_manager_head)!!

        val iv_dialog_one: ImageView = view.findViewById(R.id.iv_dialog_one)!!
        val tv_dialog_one: TextView = view.findViewById(R.id.tv_dialog_one)!!

        val iv_dialog_two: ImageView = view.findViewById(R.id.iv_dialog_two)!!
        val tv_dialog_two: TextView = view.findViewById(R.id.tv_dialog_two)!!

        val iv_dialog_three: ImageView = view.findViewById(R.id.iv_dialog_three)!!
        val tv_dialog_three: TextView = view.findViewById(R.id.tv_dialog_three)!!

        val tv_dialog_start: TextView = view.findViewById(R.id.tv_dialog_start)!!

        // Both branches set the same eight views. The two header text views are toggled as a pair,
        // so exactly one of them is visible in either mode.
        if (managerMode) {
            iv_dialog_head.setImageResource(R.drawable.m_appcenter_new_version_manager_title)
            tv_dialog_head.visibility = View.GONE
            tv_dialog_manager_head.visibility = View.VISIBLE

            iv_dialog_one.setImageResource(R.drawable.m_appcenter_new_version_duty)
            tv_dialog_one.setText(R.string.m_appcenter_new_version_dialog_duty)

            iv_dialog_two.setImageResource(R.drawable.m_appcenter_new_version_sort)
            tv_dialog_two.setText(R.string.m_appcenter_new_version_dialog_sort)

            iv_dialog_three.setImageResource(R.drawable.m_appcenter_new_version_market)
            tv_dialog_three.setText(R.string.m_appcenter_new_version_dialog_market)
        } else {
            iv_dialog_head.setImageResource(R.drawable.m_appcenter_new_version_title)
            tv_dialog_head.visibility = View.VISIBLE
            tv_dialog_manager_head.visibility = View.GONE

            iv_dialog_one.setImageResource(R.drawable.m_appcenter_new_version_setting)
            tv_dialog_one.setText(R.string.m_appcenter_new_version_dialog_setting)

            iv_dialog_two.setImageResource(R.drawable.m_appcenter_new_version_search)
            tv_dialog_two.setText(R.string.m_appcenter_new_version_dialog_search)

            iv_dialog_three.setImageResource(R.drawable.m_appcenter_new_version_data)
            tv_dialog_three.setText(R.string.m_appcenter_new_version_dialog_data)
        }
        // The start button is the layout's own way to close the dialog, because touching outside
        // is turned off below.
        tv_dialog_start.setOnClickListener {
            dialog?.dismiss()
        }

        // These calls reach the dialog created for this fragment. The transparent window
        // background leaves only the inflated layout's own background visible.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)

        return view
    }

    companion object {
        /**
         * Class simple name, usable as the fragment tag when showing the dialog.
         */
        val TAG: String = AppCenterNewVersionTipsDialog::class.java.simpleName

        private const val EXTRA_MANAGER_MODE = "extra_manager_mode"

        /**
         * The flag travels in the arguments Bundle rather than a field, so the framework keeps it
         * when it recreates the fragment. Omitting the parameter gives the regular, non-manager
         * set.
         */
        fun newInstance(managerMode: Boolean = false): AppCenterNewVersionTipsDialog {
            val appCenterNewVersionTipsDialog = AppCenterNewVersionTipsDialog()
            val bundle = Bundle()
            bundle.putBoolean(EXTRA_MANAGER_MODE, managerMode)
            appCenterNewVersionTipsDialog.arguments = bundle
            return appCenterNewVersionTipsDialog
        }
    }
}
