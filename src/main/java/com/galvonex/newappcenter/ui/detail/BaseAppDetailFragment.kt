/*
 * Base for app detail fragments that inflates getLayoutId(), then in onViewCreated reads the
 * arguments and calls initViews, initEvents and loadData in that order. AppInfoViewModel and
 * AppScopeViewModel are obtained from the host activity's ViewModelProvider, so fragments in one
 * activity share the same instances.
 */
package com.galvonex.newappcenter.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.melvenix.android.data.prefs.TeamPrefs
import com.melvenix.android.ui.KDBaseFragment
import com.galvonex.newappcenter.ui.detail.info.AppInfoViewModel
import com.galvonex.newappcenter.ui.detail.scope.AppScopeViewModel
import com.galvonex.room.appcenter.AppEntity

abstract class BaseAppDetailFragment : KDBaseFragment() {
    protected var appEntity: AppEntity? = null
    protected lateinit var appId: String
    protected lateinit var appName: String
    /**
     * Set from the "isManager" argument, falling back to TeamPrefs.isAppManager() when the key is
     * missing.
     */
    private  var manager = false
    /**
     * Created on first access; activity!! throws if that happens while the fragment is detached.
     */
    private val appDetailModel: AppInfoViewModel by lazy {
        ViewModelProvider(activity!!).get(AppInfoViewModel::class.java)
    }
    private val appScopeModel: AppScopeViewModel by lazy {
        ViewModelProvider(activity!!).get(AppScopeViewModel::class.java)
    }


    protected fun getScopeViewModel(): AppScopeViewModel {
        return appScopeModel
    }

    protected fun isManager(): Boolean {
        return manager
    }

    protected fun getAppInfoViewModel(): AppInfoViewModel {
        return appDetailModel
    }

    protected abstract fun getLayoutId(): Int

    protected fun setManager(manager: Boolean) {
        this.manager = manager
    }

    protected abstract fun loadData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * Arguments are read first so initViews, initEvents and loadData can already use appId,
     * appName and appEntity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        initViews(view)
        initEvents()
        loadData()
    }

    /**
     * When arguments are null, appId and appName stay uninitialized and reading them throws
     * UninitializedPropertyAccessException.
     */
    private fun readArguments() {
        arguments?.let {
            // The nullable cast gives null when "portal" is missing.
            appEntity = it.getSerializable("portal") as AppEntity?
            it.getString("extra_appId", "").let { appId = it }
            it.getString("extra_appName", "").let { appName = it }
            setManager(it.getBoolean("isManager", TeamPrefs.isAppManager()))
        }
    }

    protected abstract fun initViews(view: View)

    protected abstract fun initEvents()

}
