/*
 * Shows the detail page for one app, launched through start with an AppEntity and a manager flag.
 * onCreate reads appId, appName and the mode from the intent extras and falls back to the entity's
 * own fields. It closes the activity before any page is built when the entity's appType is 5 or no
 * appId is found. In manager mode a tab bar and a pager host three fragments that keep each
 * other's selection in step, and the title bar opens a menu whose remove entry asks for
 * confirmation and then sends a RemoveAppRequest. Otherwise one basic-info fragment fills a plain
 * container, and a successful removal posts a bus event and closes the activity.
 */
package com.galvonex.newappcenter.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melvenix.android.data.prefs.TeamPrefs
import com.melvenix.android.ui.SwipeBackActivity
import com.melvenix.android.util.BusProvider
import com.melvenix.android.util.DensityUtils
import com.melvenix.android.util.LoadingDialogHelper
import com.melvenix.android.util.ResourceUtils
import com.melvenix.android.util.ToastUtils2
import com.dornemex.eas.eclite.model.CsPubAppInfo
import com.galvonex.appcenter.R
import com.galvonex.common.ui.NoScrollViewPager
import com.galvonex.app.context.AppContextHolder
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response
import com.galvonex.newappcenter.itemtype.ItemType
import com.galvonex.newappcenter.request.RemoveAppRequest
import com.galvonex.newappcenter.ui.detail.dev.AppDevelopeFragment
import com.galvonex.newappcenter.ui.detail.info.AppBasicInfoFragment
import com.galvonex.newappcenter.ui.detail.scope.AppScopeFragment
import com.galvonex.room.appcenter.AppEntity
import com.galvonex.service.appcenter.AppCenterServiceFacade
import com.galvonex.service.appmodule.AppModuleServiceFacade
import com.galvonex.utils.dialog.DialogBuilder

class AppDetailActivity : SwipeBackActivity() {

    /**
     * Read from the "portal" extra. It stays null when that extra is missing or is not an
     * AppEntity, and every fragment receives it as it is.
     */
    var appEntity: AppEntity? = null
    /**
     * Taken from "extra_appId" first, and from appEntity only when that is empty. If it is still
     * empty after both, initDetailTopBar closes the activity.
     */
    lateinit var appId: String
    lateinit var appName: String
    /**
     * Decides the whole layout: true gives three tabs plus the title-bar menu, false gives a
     * single info page.
     */
    private var managerMode: Boolean = false

    lateinit var fragmentContainer: FrameLayout
    lateinit var tabLayout: CommonTabLayout
    lateinit var viewPager: NoScrollViewPager
    lateinit var pagerAdapter: DetailFragmentPagerAdapter

    companion object {
        /**
         * The default for isManager is read from TeamPrefs when start is called, so callers that
         * pass nothing follow the stored team setting. Only the entity and the flag go into the
         * intent, so appId and appName are later taken from the entity.
         */
        @JvmStatic
        fun start(activity: Activity, appEntity: AppEntity, isManager: Boolean = TeamPrefs.isAppManager()) {
            val intent = Intent(activity, AppDetailActivity::class.java)
            intent.putExtra("portal", appEntity)
            intent.putExtra("isManager", isManager)
            activity.startActivity(intent)
        }
    }

    /**
     * Sets the title and also acts as the guard that stops setup when appId is empty.
     */
    private fun initDetailTopBar() {
        //设置标题
        if (TextUtils.isEmpty(appId)) {
            // finish() only schedules closing, so return here and leave the title and pages unset.
            finish()
            return
        }
        // Shows the app's own name, which is empty if neither the extra nor the entity supplied
        // one.
        titleBar.topTitle = appName
    }

    private fun setupTabsAndPages() {
        if (managerMode) {
            // The tab bar and pager live in a ViewStub, so they exist only after this inflate. In
            // the other mode the stub is never inflated, and tabLayout and viewPager stay
            // uninitialized.
            val viewStub = findViewById<ViewStub>(R.id.viewstub_detail_vp)!!
            viewStub.inflate()
            tabLayout = findViewById(R.id.detail_main_tab)!!
            //对TabLayout设置数据
            val list = ArrayList<CustomTabEntity>()
            // Tab order must match the fragment order below, because a tab index is used directly
            // as a pager index and the reverse.
            list.add(TabEntity(getString(R.string.m_appcenter_detail_info)))
            list.add(TabEntity(getString(R.string.m_appcenter_detail_scope)))
            list.add(TabEntity(getString(R.string.m_appcenter_detail_develop)))
            tabLayout.setTabData(list)

            val fragmentList = ArrayList<BaseAppDetailFragment>()
            fragmentList.add(AppBasicInfoFragment.newInstance(appEntity, appId, appName, managerMode))
            fragmentList.add(AppScopeFragment.newInstance(appEntity, appId, appName))
            fragmentList.add(AppDevelopeFragment.newInstance(appEntity, appId, appName))

            //对ViewPager设置适配器
            viewPager = findViewById(R.id.detail_main_vp)!!
            pagerAdapter = DetailFragmentPagerAdapter(supportFragmentManager,
                    fragmentList)
            viewPager.adapter = pagerAdapter
            viewPager.currentItem = 0
            // ViewPager does not accept a limit below 1 and uses its default of 1 instead, so
            // neighbouring pages are still created ahead of time.
            viewPager.setOffscreenPageLimit(0)
            // Swiping is enabled, so pages can change without a tab click; the page listener below
            // then moves the tab.
            viewPager.setScroll(true)
            tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // Passing false skips the slide animation, so a tab click jumps straight to
                    // the page.
                    viewPager.setCurrentItem(position, false)
                }

                override fun onTabReselect(position: Int) {}
            })

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    // Keeps the tab bar in step after a swipe; after a tab click this re-selects
                    // the tab already shown.
                    tabLayout.currentTab = position
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        } else {
            fragmentContainer = findViewById(R.id.fragment_container)!!
            fragmentContainer.setVisibility(View.VISIBLE)
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            // managerMode is false on this path, so the info fragment is built in its non-manager
            // form.
            transaction.replace(R.id.fragment_container, AppBasicInfoFragment.newInstance(appEntity, appId, appName, managerMode))
            transaction.commit()
        }
    }

    /**
     * The more button and its menu are added only if managerMode is already true when this hook
     * runs.
     */
    override fun onPreCreateLayout() {
        super.onPreCreateLayout()
        titleBar.topTitle = this.getString(R.string.m_appcenter_app_detail)
        titleBar.setTitleBgColorAndStyle(R.color.bg2, true, true)
        if (managerMode) {
            titleBar.topRightBtn.visibility = View.VISIBLE
            titleBar.setRightBtnIcon(R.drawable.m_appcenter_nav_btn_more_normal)
            // Passing this activity lets the menu's callbacks read its appId and call finish on
            // it.
            titleBar.setTopRightClickListener { view -> showMenu(this, view) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.m_appcenter_act_app_detail)

        intent.extras?.let {
            // as? yields null instead of throwing when the extra holds another type.
            appEntity = it.getSerializable("portal") as? AppEntity
            // start never sets the "extra_appId" or "extra_appName" keys, so with that launcher
            // both values come from the entity.
            appId = it.getString("extra_appId", "")
            appName = it.getString("extra_appName", "")
            managerMode = it.getBoolean("isManager", TeamPrefs.isAppManager())
            // Example: with no extra_appId and an entity whose appId is "123", appId becomes
            // "123".
            if (TextUtils.isEmpty(appId) && null != appEntity) {
                appId = appEntity!!.appId
            }
            if (appName.isEmpty() && null != appEntity) {
                // A null appName on the entity leaves appName empty.
                appEntity!!.appName?.let { name ->
                    appName = name
                }
            }

            // Returning here also skips the status bar, action bar and page setup below, so
            // nothing is built for such entries.
            if (appEntity?.appType == 5) {
                finish()
                return
            }
        }
        convertActivityFromTranslucent(this)
        setStatusBarColor(R.color.bg2)
        initActionBar(this)
        initDetailTopBar();
        // finish does not stop onCreate, so this check keeps setupTabsAndPages from running after
        // initDetailTopBar has closed the activity.
        if (isFinishing) return
        setupTabsAndPages()
    }

    private fun showMenu(mActivity: AppDetailActivity, view: View) {
        val menuPopUpWindow = AppDetailMenuPopUpWindow(this)
        menuPopUpWindow.setMenuListener(object : AppDetailMenuPopUpWindow.MenuListener {
            override fun onServiceClick() {
                // Looks up the service account linked to appId and opens it from the callback. The
                // popup hides this entry, so the menu as built never reaches it.
                AppCenterServiceFacade.getCsPubByAppId(mActivity, mActivity.appId, "") {
                    jumpToCsPub(mActivity, it)
                }
            }

            override fun onRemoveClick() {
                // The dialog's right button starts the removal; cancel or a touch outside only
                // closes the dialog.
                DialogBuilder()
                        .setTitle(getString(R.string.m_appcenter_remove_title))
                        .setContent(getString(R.string.m_appcenter_remove_content))
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setLeftText(this@AppDetailActivity.getResources().getString(R.string.btn_dialog_cancel))
                        .setRightText(getString(R.string.m_appcenter_remove))
                        .setRightListener { view -> removeApp(mActivity, view) }
                        .create(this@AppDetailActivity)
                        .show()
            }
        })
        // Anchored under the top-right button and raised by 20 dp, converted to pixels for this
        // screen's density.
        menuPopUpWindow.showAsDropDown(titleBar.topRightBtn, 0, -DensityUtils.dip2px(this, 20F))
    }

    private fun jumpToCsPub(mActivity: AppDetailActivity, csPubAppInfo: CsPubAppInfo) {
        AppModuleServiceFacade.getJumpProvider().openCsPub(mActivity, csPubAppInfo!!)
    }

    /**
     * The loading dialog shown first is dismissed on both failure and success, and the activity
     * closes only on success.
     */
    private fun removeApp(activity: AppDetailActivity, view: View) {
        LoadingDialogHelper.getInstance().showLoadingMessage(activity, ResourceUtils.getString2(R.string.app_center_1))
        val request = RemoveAppRequest(activity.appId, object : Response.ResponseCallback<Void>() {
            // The activity stays open on failure, with the error text shown as a toast.
            public override fun onFail(error: NetworkException) {
                LoadingDialogHelper.getInstance().dismissLoading()
                ToastUtils2.showToast(AppContextHolder.getApplication(), error.errorMessage)
            }

            public override fun onSuccess(result: Void?) {
                doBusness()
            }

            private fun doBusness() {
                // Posted on the main thread, so subscribers are notified before this page closes.
                BusProvider.getBus().postOnMain(ItemType(2))
                LoadingDialogHelper.getInstance().dismissLoading()
                activity.finish()
            }
        })
        NetworkManager.getInstance().enqueue(request)
    }


    /**
     * A text-only tab: both icon getters return 0, so the tab bar shows no icons.
     */
    class TabEntity internal constructor(private var title: String) : CustomTabEntity {
        override fun getTabTitle(): String {
            return title
        }

        override fun getTabSelectedIcon(): Int {
            return 0
        }

        override fun getTabUnselectedIcon(): Int {
            return 0
        }

    }

    /**
     * Holds the pages in a fixed list built once, and getItem hands back these same instances
     * instead of creating new ones.
     */
    class DetailFragmentPagerAdapter internal constructor(fm: FragmentManager, private val fragments: ArrayList<BaseAppDetailFragment>) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return getFragment(position) as Fragment
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun getFragment(position: Int): BaseAppDetailFragment {
            return fragments[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Pages are kept; nothing is destroyed here
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
         * rebuild it.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }
}
