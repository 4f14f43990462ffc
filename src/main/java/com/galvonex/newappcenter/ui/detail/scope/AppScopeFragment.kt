/*
 * Shows which users an app is open to, and lets the user change that scope. loadData observes the
 * scope view model's permission LiveData, then asks it to load the scope for appId. Each result
 * goes to showPermission, which stores it in appPermissionEntity and picks one of two layouts. A
 * change click sends that stored entity to AppModifyScopeActivity under request code 2177, and an
 * OK result with that code reloads the scope.
 */
package com.galvonex.newappcenter.ui.detail.scope

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dornemex.eas.eclite.model.Me
import com.galvonex.appcenter.R
import com.galvonex.newappcenter.data.AppPermissionEntity
import com.galvonex.newappcenter.ui.detail.AppModifyScopeActivity
import com.galvonex.newappcenter.ui.detail.BaseAppDetailFragment
import com.galvonex.newappcenter.view.CustomAllowedListView
import com.galvonex.room.appcenter.AppEntity

class AppScopeFragment : BaseAppDetailFragment(), View.OnClickListener {

    /**
     * Set only by showPermission; onClick checks isInitialized before reading it.
     */
    private lateinit var appPermissionEntity: AppPermissionEntity
    private lateinit var llScopeNormal: LinearLayout
    private lateinit var ivScopePic: ImageView
    private lateinit var tvScopeCompany: TextView
    private lateinit var tvScopeType: TextView
    private lateinit var tvScopeChange: TextView
    private lateinit var llScopeCustom: LinearLayout
    private lateinit var allowedList: CustomAllowedListView


    companion object {
        /**
         * Packs the portal entity, app id and app name into the fragment arguments under the keys
         * "portal", "extra_appId" and "extra_appName".
         */
        fun newInstance(portal: AppEntity?, appId: String, appName: String)
                : BaseAppDetailFragment {
            val fragment = AppScopeFragment()
            val bundle = Bundle()
            bundle.putSerializable("portal", portal)
            bundle.putString("extra_appId", appId)
            bundle.putString("extra_appName", appName)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.m_appcenter_frg_app_scope
    }

    override fun initViews(view: View) {
        // Each lookup uses !!, so a layout without one of these ids throws NullPointerException
        // here.
        llScopeNormal = view.findViewById(R.id.view_scope_normal)!!
        ivScopePic = view.findViewById(R.id.iv_scope_pic)!!
        tvScopeCompany = view.findViewById(R.id.tv_scope_company)!!
        tvScopeType = view.findViewById(R.id.tv_scope_type)!!
        tvScopeChange = view.findViewById(R.id.tv_scope_change)!!
        llScopeCustom = view.findViewById(R.id.view_scope_custom)!!
        allowedList = view.findViewById(R.id.allowed_list)!!

        allowedList.setEditMode(false)
    }

    override fun initEvents() {
        tvScopeChange.setOnClickListener(this)
        // onClick accepts both tv_scope_change and tv_scope_custom_change, so either click opens
        // the same editor.
        allowedList.setOnChangeClickListener(this)
    }

    override fun loadData() {
        getScopeViewModel().getPermissionLiveData().observe(this, Observer {
            showPermission(it)
        })
        // The observer is registered before the load starts, so the loaded entity reaches
        // showPermission.
        getScopeViewModel().loadAppScope(appId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2177 matches the request code used in onClick; any other result, such as a cancel,
        // leaves the current display as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 2177) {
            loadData()
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_scope_change || v?.id == R.id.tv_scope_custom_change) {
            // Nothing to edit until showPermission has run, e.g. after the scope request failed.
            if (!::appPermissionEntity.isInitialized) return
            val intent = Intent(activity, AppModifyScopeActivity::class.java)
            intent.putExtra("extra_appId", appId)
            intent.putExtra("extra_appName", appName)
            intent.putExtra("extra_app_permission_detail", appPermissionEntity)
            startActivityForResult(intent, 2177)
        }
    }

    private fun showPermission(entity: AppPermissionEntity?) {
        // Both layouts are hidden first, so only the branch chosen below ends up visible.
        llScopeNormal.visibility = View.GONE
        llScopeCustom.visibility = View.GONE
        // A null entity throws NullPointerException here, and the stored entity is left unchanged.
        appPermissionEntity = entity!!
        // For example, openType 1 shows the whole-company view with the current company name, 4
        // shows the custom allowed list, and 0 or 7 fall to the admin-only view.
        when (entity.openType) {
            1 -> {
                llScopeNormal.visibility = View.VISIBLE
                ivScopePic.setImageResource(R.drawable.m_appcenter_scope_all)
                tvScopeCompany.text = Me.get().currentCompanyName
                tvScopeType.setText(R.string.m_appcenter_scope_all)
            }
            // open types 2..6 carry a custom allowed list
            in 2..6 -> {
                llScopeCustom.visibility = View.VISIBLE
                allowedList.setData(appPermissionEntity)
            }
            else -> {
                llScopeNormal.visibility = View.VISIBLE
                ivScopePic.setImageResource(R.drawable.m_appcenter_scope_admin)
                tvScopeCompany.setText(R.string.m_appcenter_scope_private)
                tvScopeType.setText(R.string.m_appcenter_scope_admin)
            }
        }
    }
}
