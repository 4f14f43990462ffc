/*
 * Shows an app's development settings in a detail tab: mini-app support, supported device kinds,
 * the to-do type and the theme color. newInstance builds the fragment and puts the entity and ids
 * in its arguments. initViews looks up the six views, and loadData then observes the shared
 * app-info LiveData. Each emission goes through onEntityChanged to bindEntity, which fills the
 * views. The views are lateinit, so initViews must run before any bind.
 */
package com.galvonex.newappcenter.ui.detail.dev

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galvonex.appcenter.R
import com.galvonex.newappcenter.ui.detail.BaseAppDetailFragment
import com.galvonex.room.appcenter.AppEntity

class AppDevelopeFragment: BaseAppDetailFragment() {

    private lateinit var supportMiniAppText: TextView
    private lateinit var supportDeviceText: TextView
    private lateinit var todoTypeText: TextView
    private lateinit var todoTypeIcon: ImageView
    private lateinit var themeColorText: TextView
    private lateinit var themeColorIcon: View

    companion object{
        /**
         * The entity is stored as Serializable, so a null entity puts null under "portal".
         */
        fun newInstance(entity: AppEntity?, appId: String, appName: String): BaseAppDetailFragment = AppDevelopeFragment().apply {
            arguments = Bundle().apply {
                putSerializable("portal", entity)
                putString("extra_appId", appId)
                putString("extra_appName", appName)
            }
        }
    }

    private fun onEntityChanged(entity: AppEntity?) {
        // A null emission rebinds the inherited appEntity rather than clearing the views. If that
        // is also null, bindEntity changes nothing.
        bindEntity(entity ?: appEntity)
    }

    override fun getLayoutId(): Int = R.layout.m_appcenter_frg_app_develop

    override fun initViews(rootView: View) {
        supportMiniAppText = rootView.findViewById(R.id.tv_support_miniapp)!!
        supportDeviceText = rootView.findViewById(R.id.tv_support_device)!!
        todoTypeText = rootView.findViewById(R.id.tv_todo_type)!!
        todoTypeIcon = rootView.findViewById(R.id.iv_todo_type)!!
        themeColorText = rootView.findViewById(R.id.tv_theme_color)!!
        themeColorIcon = rootView.findViewById(R.id.iv_theme_color)!!
    }

    override fun initEvents() {

    }

    /**
     * A null entity leaves every view as it was.
     */
    fun bindEntity(entity: AppEntity?) {
        entity?.let {
            supportMiniAppText.text = getString( if (it.miniApp) R.string.m_appcenter_dev_support else R.string.m_appcenter_dev_un_supported )

            // supportType is a bit mask: 4 = mobile, 2 = web, 1 = desktop
            val types = intArrayOf(4, 2, 1)
            // Listed in the same order as types, so index i pairs one mask bit with its label.
            val typeNames = intArrayOf(
                R.string.m_appcenter_edit_support_mobile,
                R.string.m_appcenter_edit_support_support_web,
                R.string.m_appcenter_edit_support_desktop
            )
            val list = mutableListOf<String>()
            // Example: supportType 6 (4 and 2) matches mobile and web but not desktop, giving
            // those two labels in that order.
            types.indices.forEach { index->
                if (entity.supportType and types[index] == types[index]) {
                    list.add(getString(typeNames[index]))
                }
            }

            // When no bit matches, the text is empty.
            supportDeviceText.text = list.joinToString("、")

            if (it.todoType == 1) {
                todoTypeText.text = getString(R.string.m_appcenter_dev_type_process)
                todoTypeIcon.setImageResource(R.drawable.m_appcenter_type_process)
            } else {
                todoTypeText.text = getString(R.string.m_appcenter_dev_type_notification)
                todoTypeIcon.setImageResource(R.drawable.m_appcenter_type_notification)
            }

            var themeColor = it.procColor
            if (themeColor.isNullOrEmpty()) {
                themeColorText.setText(R.string.m_appcenter_dev_unsetting)
                themeColorIcon.visibility = View.GONE

            } else {
                // A bare value such as "FF0000" becomes "#FF0000", so the label and parseColor
                // both get the prefixed form.
                if(!themeColor.startsWith("#")) {
                    themeColor = "#$themeColor"
                }
                themeColorText.text = themeColor
                // An unparsable value still shows as text, while the swatch falls back to
                // theme_fc18.
                themeColorIcon.setBackgroundColor( parseColorOrDefault(themeColor, ContextCompat.getColor(requireContext(), R.color.theme_fc18) ) )
                themeColorIcon.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns default when color is null, empty or rejected by Color.parseColor. The exception is
     * only printed.
     */
    fun parseColorOrDefault(color: String?, default: Int): Int {
        var theme = default
        try {
            if (!color.isNullOrEmpty()) theme = Color.parseColor(color)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return theme
    }

    override fun loadData() {
        // The fragment itself is the lifecycle owner, so emissions reach bindEntity only while it
        // is active.
        getAppInfoViewModel().getAppEntityLiveData().observe(this) {
            onEntityChanged(it)
        }
    }
}
