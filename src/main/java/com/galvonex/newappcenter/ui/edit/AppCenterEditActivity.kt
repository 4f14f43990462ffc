/*
 * Hosts a screen where the user rearranges and hides apps grouped by category, then saves the
 * result. On creation it shows a loading dialog and asks AppCenterEditViewModel to load the
 * categories. The observed LiveData then dismisses that dialog and fills the adapter. Save sends
 * the adapter's current data through the view model. On success it requests a user-app sync,
 * resets the view model's baseline and closes, either straight away with a toast or after a
 * confirm dialog. Back, from the title bar or the system, goes through canLeave, which compares
 * the adapter data with that baseline.
 */
package com.galvonex.newappcenter.ui.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvenix.android.data.AppDataConfig
import com.melvenix.android.ui.SwipeBackActivity
import com.melvenix.android.util.LoadingDialogHelper
import com.melvenix.android.util.ToastUtils2
import com.galvonex.app.context.AppContextHolder
import com.galvonex.appcenter.AppCenterR
import com.galvonex.newappcenter.adapter.AppCategoryAdapter
import com.galvonex.newappcenter.data.AppSortedEntity
import com.galvonex.newappcenter.util.UserAppsSyncer
import com.galvonex.utils.dialog.DialogUtils

/**
 * 应用排序
 */
class AppCenterEditActivity : SwipeBackActivity() {

    /**
     * Created lazily through ViewModelProvider, so the same instance and its baseline lists are
     * kept across configuration changes.
     */
    private val appCenterEditViewModel by lazy { ViewModelProvider(this)[AppCenterEditViewModel::class.java] }

    private lateinit var rvAppList: RecyclerView
    private lateinit var appCategoryAdapter: AppCategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppCenterR.LayoutRes.m_appcenter_act_appcenter_edit)
        initSwipeBack(this)
        setStatusBarColor(AppCenterR.ColorRes.bg2)
        initView()
        observeCategories()
        // Only the categories observer dismisses this loading dialog. The observer fires on error
        // too, because the error path posts null.
        LoadingDialogHelper.getInstance().showLoading(this)
        appCenterEditViewModel.loadCategories()
    }

    override fun initTitleBar() {
        super.initTitleBar()
        titleBar.setTitleBgColorAndStyle(AppCenterR.ColorRes.bg2, true, true)
        titleBar.setTopTitle(AppCenterR.StringRes.m_appcenter_custom)
        titleBar.setRightBtnText(AppCenterR.StringRes.m_appcenter_save)
        // Both title-bar buttons go to the handlers below; the left one runs through onBackPressed
        // so the unsaved-changes check still applies.
        titleBar.setTopRightClickListener(this::onSaveClicked)
        titleBar.setTopLeftClickListener(this::onBackClicked)
    }

    fun initView() {
        rvAppList = findViewById(AppCenterR.IdRes.rv_app_list)!!
        // Keeps up to 12 off-screen item views cached before they go back to the shared pool.
        rvAppList.setItemViewCacheSize(4 * 3)
        appCategoryAdapter = AppCategoryAdapter(true)
        // These default params apply to item views that carry none, such as the header inflated
        // below without a parent, so that header spans the full width and wraps its height.
        rvAppList.layoutManager = object : LinearLayoutManager(this) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }
        rvAppList.adapter = appCategoryAdapter
        val headerView =
            LayoutInflater.from(this).inflate(AppCenterR.LayoutRes.m_appcenter_layout_edit_hint, null)
        appCategoryAdapter.setHeaderView(headerView)
        rvAppList.isFocusableInTouchMode = false
    }

    private fun observeCategories() {
        appCenterEditViewModel.categories.observe(this) { categories ->
            LoadingDialogHelper.getInstance().dismissLoading()
            // Null is posted on a load error; in that case the adapter keeps whatever it already
            // shows.
            if (categories != null) {
                // 刷新UI
                appCategoryAdapter.setData(categories)
            }
        }
    }

    private fun onSaveClicked(v: View) {
        LoadingDialogHelper.getInstance().showLoadingMessage(this, "")
        // The adapter's current data holds the edited order; the same list is used below to reset
        // the baseline.
        appCenterEditViewModel.saveOrder(appCategoryAdapter.data as List<AppSortedEntity>) { success ->
            LoadingDialogHelper.getInstance().dismissLoading()
            if (!success) {
                // On failure the screen stays open; the error toast comes from the view model's
                // callback.
                return@saveOrder
            }

            //同步app列表
            UserAppsSyncer.requestUserApps()
            // Makes the saved order the new baseline, so hasChanges returns false and a later back
            // press no longer asks about unsaved changes.
            appCenterEditViewModel.updateAppLists(appCategoryAdapter.data as List<AppSortedEntity>)

            //弹窗
            val showEditsuccessDialog =
                AppDataConfig.getPersonPrefs().getBoolean("edit_dont_remind")
            // When the stored flag is true the dialog is skipped: a toast is shown and the screen
            // closes.
            if (showEditsuccessDialog) {
                ToastUtils2.show(
                    AppContextHolder.getApplication(),
                    this.getString(AppCenterR.StringRes.m_appcenter_edit_save_success_title)
                )
                finish()
            } else {
                DialogUtils.showConfirmDialog(
                    this,
                    this.getString(AppCenterR.StringRes.m_appcenter_edit_save_success_title),
                    this.getString(AppCenterR.StringRes.m_appcenter_edit_save_success_content),
                    this.getString(AppCenterR.StringRes.m_appcenter_dont_remind),
                    {
                        // The don't-remind button stores the flag, so later saves take the toast
                        // path instead of this dialog.
                        AppDataConfig.getPersonPrefs().putBoolean(
                            "edit_dont_remind",
                            true
                        )
                        finish()
                    },
                    this.getString(AppCenterR.StringRes.m_appcenter_i_know)
                ) { finish() }
            }
        }
    }

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    private fun canLeave(): Boolean {
        // True when any app's position or hidden state differs from the last loaded or saved
        // baseline.
        val notSure = appCenterEditViewModel.hasChanges(appCategoryAdapter.data as List<AppSortedEntity>)
        if (!notSure) {
            return true
        }
        DialogUtils.showConfirmDialog(
            this,
            this.getString(AppCenterR.StringRes.m_appcenter_edit_not_saved),
            this.getString(AppCenterR.StringRes.m_appcenter_edit_not_saved_content),
            this.getString(AppCenterR.StringRes.btn_dialog_cancel),
            null,
            this.getString(AppCenterR.StringRes.m_appcenter_edit_leave)
        ) { finish() }
        // Returning false blocks the back press. Leaving then happens only through the dialog's
        // leave button, which calls finish(); cancel has no action and keeps the screen open.
        return false
    }

    override fun onBackPressed() {
        if (canLeave()) {
            super.onBackPressed()
        }
    }

    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(
                Intent(
                    activity,
                    AppCenterEditActivity::class.java
                )
            )
        }
    }
}
