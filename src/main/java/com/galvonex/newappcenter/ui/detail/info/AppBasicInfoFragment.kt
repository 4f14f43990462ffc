/*
 * Fills the basic-info tab of an app detail screen from an AppEntity: the logo and names, the self
 * or platform tag, the developer id and key, the description text and images, and the open, buy or
 * authorize button. loadData observes the view model's LiveData, requests info for appId and
 * registers a bus receiver. Each app-change event triggers a new request, so every response, first
 * or refreshed, reaches bindEntity through the same observer. The lateinit views set in initViews
 * are read by bindEntity, so initViews has to run first. The receiver is unregistered in
 * onDestroy.
 */
package com.galvonex.newappcenter.ui.detail.info

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.squareup.otto.Subscribe
import com.melvenix.android.data.prefs.TeamPrefs
import com.melvenix.android.image.ImageLoaderUtils
import com.melvenix.android.util.BusProvider
import com.melvenix.android.util.ResourceUtils
import com.melvenix.android.util.ScreenUtils
import com.galvonex.appcenter.R
import com.galvonex.newappcenter.itemtype.ItemType
import com.galvonex.newappcenter.ui.detail.AppModifyScopeActivity
import com.galvonex.newappcenter.ui.detail.BaseAppDetailFragment
import com.galvonex.newappcenter.util.AppLauncher
import com.galvonex.room.appcenter.AppEntity
import com.galvonex.service.appcenter.AppCenterServiceFacade
import com.galvonex.service.appmodule.AppModuleServiceFacade
import com.galvonex.service.appmodule.AppWebNavigator
import com.galvonex.utils.ClipboardHelper

/**
 * 应用详情基本信息tab
 */
class AppBasicInfoFragment : BaseAppDetailFragment() {
    /**
     * Kept as a field so the same instance is registered in loadData and unregistered in
     * onDestroy.
     */
    private val appChangeReceiver = AppChangeReceiver()

    //应用信息
    private lateinit var ivAppLogo: ImageView
    private lateinit var tvAppName: TextView
    private lateinit var tvAppEnName: TextView
    private lateinit var tvTagSelf: TextView
    private lateinit var tvAppProfile: TextView
    private lateinit var tvAppOpen: TextView
    private lateinit var llAppDev: LinearLayout
    private lateinit var tvAppId: TextView
    private lateinit var tvAppSecet: TextView
    //应用详情
    private lateinit var svInfo: NestedScrollView
    private lateinit var llAppInfo: LinearLayout
    private lateinit var llAppInfoNoData: LinearLayout
    private lateinit var tvAppInfoNote: TextView
    private lateinit var llAppInfoImages: LinearLayout
    private lateinit var tvAppInfoHint: TextView
    //联系客服
    private lateinit var llContactService: LinearLayout

    companion object FACTORY {

        /**
         * Stores the inputs in the arguments Bundle, which Android keeps when it re-creates the
         * fragment; a null portalBean is stored as it is.
         */
        fun newInstance(
            portalBean: AppEntity?, appId: String, appName: String, isAppManager: Boolean
        ): BaseAppDetailFragment {
            val fragment = AppBasicInfoFragment()
            val args = Bundle()
            args.putSerializable("portal", portalBean)
            args.putString("extra_appId", appId)
            args.putString("extra_appName", appName)
            args.putBoolean("isManager", isAppManager)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.m_appcenter_frg_app_detail


    override fun loadData() {
        //基本信息
        getAppInfoViewModel().getAppEntityLiveData().observe(this, Observer {
            // A failed request publishes null, so this falls back to the appEntity the base class
            // holds; if that is also null, bindEntity returns without touching the views.
            bindEntity(it ?: appEntity)
        })
        getAppInfoViewModel().requestAppInfo(appId)
        // Registered after the first request, so change events from then on only refresh data that
        // is already loading.
        BusProvider.register(appChangeReceiver)
    }

    override fun initEvents() {
        llContactService.setOnClickListener {
            AppCenterServiceFacade.getCsPubByAppId(activity, appId, "") { appInfo ->
                AppModuleServiceFacade.getJumpProvider().openCsPub(activity, appInfo)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.getBus().unregister(appChangeReceiver)
    }

    override fun initViews(view: View) {
        //基本信息
        ivAppLogo = view.findViewById(R.id.iv_app_logo)!!
        tvAppName = view.findViewById(R.id.tv_app_name)!!
        tvAppEnName = view.findViewById(R.id.tv_app_en_name)!!
        tvTagSelf = view.findViewById(R.id.tv_tag_self)!!
        tvAppProfile = view.findViewById(R.id.tv_app_profile)!!
        tvAppOpen = view.findViewById(R.id.tv_app_open)!!
        llAppDev = view.findViewById(R.id.ll_app_dev)!!
        tvAppId = view.findViewById(R.id.tv_app_id)!!
        tvAppSecet = view.findViewById(R.id.tv_app_secret)!!
        //应用详情
        svInfo = view.findViewById(R.id.sv_info)!!
        llAppInfo = view.findViewById(R.id.ll_app_info)!!
        llAppInfoNoData = view.findViewById(R.id.ll_app_info_nodata)!!
        tvAppInfoNote = view.findViewById(R.id.tv_app_info_note)!!
        llAppInfoImages = view.findViewById(R.id.ll_app_info_images)!!
        tvAppInfoHint = view.findViewById(R.id.tv_app_info_hint)!!
        //联系客服
        llContactService = view.findViewById(R.id.ll_contact_service)!!

        llContactService.run {
            //联系客服入口始终隐藏
            setVisibility(if (isManager()) View.GONE else View.GONE)
        }
    }

    /**
     * Called again on every LiveData emission, so each step must be safe to repeat on views that
     * are already filled.
     */
    fun bindEntity(entity: AppEntity?) {
        entity ?: return
        //应用信息
        ImageLoaderUtils.displayImageDefault(
            activity,
            entity.appLogo,
            ivAppLogo,
            R.drawable.app_img_app_normal
        )

        tvAppName.text = entity.appName
        // An empty English name leaves whatever text the view already shows.
        if (!entity.appEnName.isNullOrEmpty()) {
            tvAppEnName.text = entity.appEnName
        }

        tvTagSelf.visibility = View.VISIBLE
        // Only FIsSelf == 1 picks the self tag; any other value, including 0, picks the platform
        // tag and background.
        val (tipTextResource, bgResource) =
            if (entity.FIsSelf != 1) Pair(
                R.string.m_appcenter_detail_tag_platform,
                R.drawable.bg_app_tag_platform
            )
            else Pair(R.string.m_appcenter_detail_tag_self, R.drawable.bg_app_tag_self)
        tvTagSelf.setText(tipTextResource)
        tvTagSelf.setBackgroundResource(bgResource)

        tvAppProfile.text = entity.FProfile
        // Only managers see the id and key, and tapping either one copies its text to the
        // clipboard.
        if (isManager()) {
            llAppDev.visibility = View.VISIBLE
            tvAppId.text = entity.appId
            tvAppSecet.text = entity.appKey
            tvAppId.setOnClickListener {
                ClipboardHelper(context, tvAppId).copyTextToClipboard()
            }
            tvAppSecet.setOnClickListener {
                ClipboardHelper(context, tvAppSecet).copyTextToClipboard()
            }
            tvAppInfoHint.visibility = View.VISIBLE
        } else {
            llAppDev.visibility = View.GONE
            tvAppInfoHint.visibility = View.GONE
        }


        //应用详情
        llAppInfo.run {
            // With neither a note nor any image URLs, the empty-state layout is shown, and
            // fillViewport lets it stretch to the scroll view's height.
            if (entity.note.isNullOrEmpty() && entity.infoUrls.isEmpty()) {
                visibility = View.GONE
                llAppInfoNoData.visibility = View.VISIBLE
                svInfo.isFillViewport = true
            } else {
                visibility = View.VISIBLE
                llAppInfoNoData.visibility = View.GONE
                svInfo.isFillViewport = false
                if (!entity.note.isNullOrEmpty()) {
                    tvAppInfoNote.text = entity.note
                    tvAppInfoNote.visibility = View.VISIBLE
                }
                // Cleared before adding, so a refresh replaces the images rather than appending a
                // second set.
                llAppInfoImages.removeAllViews()
                if (entity.infoUrls.isNotEmpty()) {
                    val topMarginPx = ScreenUtils.dip2px(this@AppBasicInfoFragment.context, 8f)
                    for ((index, url) in entity.infoUrls.withIndex()) {
                        val imageView = ImageView(this@AppBasicInfoFragment.context)
                        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                        imageView.minimumHeight =
                            imageView.resources.getDimensionPixelOffset(R.dimen.app_info_image_min_height)
                        ImageLoaderUtils.displayImageWithDefault(
                            this@AppBasicInfoFragment.context, url, imageView, R.drawable.ic_default_empty
                        )
                        val layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // The margin goes only between images: three URLs give top margins of 0,
                        // 8dp and 8dp.
                        if (index != 0)
                            layoutParams.topMargin = topMarginPx
                        llAppInfoImages.addView(imageView, layoutParams)
                    }
                    llAppInfoImages.visibility = View.VISIBLE
                }
            }
        }
        tvAppOpen.setAppBtnStyle(entity)
    }

    /**
     * Picks one of three button actions in priority order (buy, then authorize, then open), and
     * then sets visibility separately from the chosen action.
     */
    fun TextView.setAppBtnStyle(appEntity: AppEntity) {
        val appManager = TeamPrefs.isAppManager()
        // Buy branch: the user is an app manager, the order URL is non-empty, and orderState is 1,
        // 3, 4 or 5; orderState 2 falls through to the next checks.
        if (appManager && !TextUtils.isEmpty(appEntity.orderUrl) && (appEntity.orderState == 1 || appEntity.orderState == 3 || appEntity.orderState == 4 || appEntity.orderState == 5)) {
            // app可购买
            text = ResourceUtils.getString(R.string.app_detail_11)
            setOnClickListener {
                AppWebNavigator.openAppWebPage(
                    context,
                    ResourceUtils.getString(R.string.buy_app),
                    appEntity
                )
            }
        } else {
            // Authorize branch: a manager whose app has openStatus 1 and is not purchasable.
            if (TeamPrefs.isAppManager() && appEntity.openStatus == 1) {
                //打开 应用授权管理
                text = ResourceUtils.getString(R.string.app_detail_2)
                setOnClickListener {
                    // A web index page is used only when access control is on and its URL is
                    // non-empty; otherwise the native scope screen opens.
                    if (appEntity.accessControl && !TextUtils.isEmpty(
                            appEntity.accessControlIndexUrl
                        )
                    ) {
                        //有权限配置，则跳转到权限配置
                        AppWebNavigator.openAppWithParams(context, appEntity)
                    } else {
                        //无权限配置，则跳转到原生
                        AppModifyScopeActivity.launchActivity(
                            mActivity,
                            appId,
                            appName,
                            true
                        )
                    }
                }
            } else {
                // Every other case, including every non-manager, gets the plain open action.
                text = ResourceUtils.getString(R.string.app_detail_1)
                setOnClickListener {
                    AppLauncher.openApp(activity!!, appEntity!!)
                }
            }
        }

        // Hidden only when openStatus is 3, supportType is nonzero and bit 4 is clear. For
        // example, supportType 2 gives 2 and 4 = 0, so the button is invisible, while 6 gives 4
        // and the button is visible. INVISIBLE keeps the button's layout space.
        this.visibility =
            if (appEntity.openStatus != 3 || appEntity.supportType == 0 || appEntity.supportType and 4 == 4) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

    }

    /**
     * Every ItemType posted on the bus re-requests this fragment's appId, whatever the event
     * carries.
     */
    inner class AppChangeReceiver {
        @Subscribe
        fun onAppChangeEvent(event: ItemType) {
            getAppInfoViewModel().requestAppInfo(appId)
        }
    }

}
