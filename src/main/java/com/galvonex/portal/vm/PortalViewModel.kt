/*
 * Runs a portal home screen: it shows the app grid and the header banner ("head case") from cache
 * first, then replaces them with server data and publishes the results through thread-aware
 * LiveData. App lists from the cache, the server, bus events or the JS bridge all end in
 * buildAppPages, which splits them into pages. Banner requests go through requestHeadCase, which
 * records currentPortal so that late replies for another portal are stored but not shown. The
 * fields readyToAskHeadCase and isHidden are set by network failures, app backgrounding and
 * fragment visibility, and onResume and onHiddenChanged read them to decide when to ask again.
 * Call start() once after creation; onCleared removes the bus and foreground listeners added in
 * init.
 */
package com.galvonex.portal.vm

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonSyntaxException
import com.squareup.otto.Subscribe
import com.jgxxjs.yzj.R
import com.melvenix.android.data.prefs.TeamPrefs
import com.melvenix.android.data.prefs.UserPrefs
import com.melvenix.android.ui.homemain.HomeMenuStateListener
import com.melvenix.android.util.BusProvider
import com.melvenix.android.util.UrlUtils
import com.dornemex.eas.eclite.model.Me
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.CloudWorkUpdateEvent
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.WorkBenchTwoLineEvent
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder
import com.galvonex.domain.CommonAppBean
import com.galvonex.domain.HeadCaseBean
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.log.Logger
import com.galvonex.meeting.common.request.ErrorToastCallback
import com.galvonex.meeting.common.request.ObjectJsonRequest
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response
import com.galvonex.portal.PortalManager
import com.galvonex.portal.js.PortalBean
import com.galvonex.portal.js.operation.ConfigPortalOperation
import com.galvonex.portal.request.HeadCaseRequest
import com.galvonex.portal.request.HomeAppListModel
import com.galvonex.utils.ActivityForegroundTracker
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.min

class PortalViewModel(application: Application) : AndroidViewModel(application) {
    private var currentPortal: PortalBean? = null
    /**
     * Set when a banner request fails or returns null, or when the app goes to the background, and
     * cleared on every new request, so the next onResume or onHiddenChanged asks again.
     */
    private var readyToAskHeadCase = false
    private var isHidden = false
    private var eventReceiver = EventReceiver()

    var singleLine: Boolean = PortalManager.isSingleLine
        private set

    /**
     * Latest app list, from cache or server. buildAppPages copies it, so later changes here do not
     * alter pages that were already published.
     */
    private val apps = mutableListOf<CommonAppBean>()

    val appListData = ThreadMutableLiveData<AppListViewData>()
    val cloudWorkUpdateData = ThreadMutableLiveData<CloudWorkUpdateEvent>()
    val headCaseData = ThreadMutableLiveData<HeadCaseViewData>()
    val needRefreshData = ThreadMutableLiveData<Boolean>()

    private val mApplication: Application = application
    /**
     * Read again on every access, so the value follows the clock: hours 4–11, 12–19 and 20–3 each
     * map to their own shape drawable.
     */
    val timeShape: Int
        @DrawableRes
        get() {
            val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
            return when (hour) {
                in 4..11 -> R.drawable.bg_time_shape_4_12
                in 12..19 -> R.drawable.bg_time_shape_12_20
                else -> R.drawable.bg_time_shape_20_4
            }
        }
    /**
     * Uses the same hour buckets as timeShape, but the morning bucket is a transparent colour
     * rather than a drawable.
     */
    val timeBg: Int
        @DrawableRes
        get() {
            val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
            return when (hour) {
                in 4..11 -> R.color.transparent
                in 12..19 -> R.drawable.bg_time_12_20
                else -> R.drawable.bg_time_20_4
            }
        }

    /**
     * Because this is true, going to the background arms a refresh only when the activity
     * implements HomeMenuStateListener and the portal is not hidden.
     */
    private val canRefreshOnBackground = true
    private val appStateListener: ActivityForegroundTracker.ForegroundListener = object : ActivityForegroundTracker.ForegroundListener {
        override fun onForeground(activity: Activity) {
            Logger.d("PortalViewModel", "onApplicationForeBackground")
            needRefreshData.setValue(true)
        }

        override fun onBackground(ac: Activity) {
            Logger.d("PortalViewModel", "onApplicationBackground isHidden=$isHidden")
            if (canRefreshOnBackground) {
                if (ac !is HomeMenuStateListener) return
                if (isHidden) return
                Logger.d("PortalViewModel", "onApplicationBackground activity is IHomeMain")
            }
            readyToAskHeadCase = true
        }
    }

    /**
     * Both registrations are undone in onCleared; without that, the bus and the tracker would keep
     * this instance alive.
     */
    init {
        BusProvider.getBus().register(eventReceiver)
        ActivityForegroundTracker.getInstance().addCallback(appStateListener)
    }

    /**
     * Banners without their own background image get the current time-of-day shape and background;
     * banners with an image keep the zero defaults.
     */
    private fun applyHeadCase(bean: HeadCaseBean) {
        if (bean.bgImg.isNullOrEmpty())
            headCaseData.value = HeadCaseViewData(bean, timeShape, timeBg)
        else
            headCaseData.value = HeadCaseViewData(bean)
    }

    /**
     * Malformed cached JSON is logged and ignored, and a null result leaves headCaseData
     * unchanged.
     */
    private fun loadCachedHeadCase() {
        try {
            val bean: HeadCaseBean? = GsonHolder.getNullSerializingGson()
                .fromJson(TeamPrefs.getWorkBenchHeadCase(), HeadCaseBean::class.java)
            if (bean != null) applyHeadCase(bean)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }

    }

    private fun loadCachedApps() {
        apps.clear()
        apps.addAll(PortalManager.getCommonApps())
        buildAppPages()
    }

    // Splits the apps into at most 5 pages of 4 (single line) or 8 apps each
    private fun buildAppPages() {
        val list = ArrayList(apps)
        if (PortalManager.isShowAppSetting()) list.add(PortalManager.getAppSettingBean())
        val pages = ArrayList<List<CommonAppBean>>()
        val limit = if (singleLine) 4 else 8
        // Example: 13 apps plus the settings entry in two-line mode give ceil(14 / 8) = 2 pages,
        // [0,8) and [8,14). With 45 items the count 6 is capped to 5, so items after the 40th are
        // not shown. Only the last page can be short, so it is the only one whose end is clamped.
        val pageNum = min(ceil(1.0 * list.size / limit).toInt(), 5)
        for (i in 0 until pageNum) {
            pages.add(
                list.subList(
                    i * limit,
                    if (i == pageNum - 1) min((i + 1) * limit, list.size) else (i + 1) * limit
                )
            )
        }
        appListData.value = AppListViewData(singleLine, pages)
    }

    /**
     * Otto subscriber registered in init; it is kept as a field so the same instance can be
     * unregistered.
     */
    inner class EventReceiver {
        @Subscribe
        fun onEvent(event: CloudWorkUpdateEvent) {
            cloudWorkUpdateData.setValue(event)
            // Only an update named "myapp" reloads the app list; every update is still forwarded
            // to observers.
            if (TextUtils.equals("myapp", event.getJsonObject().optString("name", "")))
                requestHomeAppList()
        }


        @Subscribe
        fun onEvent(event: WorkBenchTwoLineEvent) {
            // A line value of 1 means single-line mode. Pages are rebuilt only when the mode
            // really changes and apps exist, so an empty list never publishes empty pages.
            val newValue = event.line == 1
            if (singleLine != newValue) {
                singleLine = newValue
                if (apps.isNotEmpty()) buildAppPages()
            }
        }
    }

    /**
     * Called from the portal's JS bridge. It saves the settings entry and rebuilds the pages so
     * the entry is added or removed right away.
     */
    inner class JsOperationCallback : ConfigPortalOperation.ConfigPortalCallback {
        override fun showAppSetting(show: Boolean, desc: String, url: String) {
            PortalManager.saveAppSetting(show, desc, url)
            if (apps.isNotEmpty()) buildAppPages()
        }
    }

    /**
     * Each read returns a new callback object that is bound to this view model.
     */
    val jsOperationCallback: ConfigPortalOperation.ConfigPortalCallback
        get() = JsOperationCallback()

    /**
     * The portal is always remembered, but a request is sent only when the id changes. Two null
     * ids count as equal, so null followed by null sends nothing.
     */
    fun setPortal(portal: PortalBean?) {
        PortalManager.rememberLastPortal(portal)
        if (portal?.id == currentPortal?.id) return
        requestHeadCase(portal)
    }

    /**
     * currentPortal is set before sending so that handleHeadCase can tell whether a reply still
     * matches the portal on screen.
     */
    private fun requestHeadCase(portal: PortalBean?) {
        currentPortal = portal
        readyToAskHeadCase = false
        val headCaseRequest = HeadCaseRequest(object : Response.ResponseCallback<HeadCaseBean>() {
            override fun onError(exception: NetworkException) {
                readyToAskHeadCase = true
            }

            override fun onSuccess(result: HeadCaseBean?) {
                handleHeadCase(portal, result)
            }
        })

        // In personal space the subtype falls back to "SPACE" when the user has none.
        if (UserPrefs.isPersonalSpace()) {
            headCaseRequest.networkSubType = if (TextUtils.isEmpty(Me.get().subType)) "SPACE" else Me.get().subType
        }
        headCaseRequest.setErpId(Me.get().erpId)
        headCaseRequest.setErpRoleId(Me.get().erpRoleId)
        headCaseRequest.setPortalId(currentPortal?.id)
        NetworkManager.getInstance().sendRequest(headCaseRequest)
    }

    /**
     * A null body counts as a failure and arms a retry. A valid banner is cached for its own
     * portal even when it is stale, but it is shown only if that portal is still current.
     */
    private fun handleHeadCase(portal: PortalBean?, bean: HeadCaseBean?) {
        if (bean == null) {
            readyToAskHeadCase = true
            return
        }
        PortalManager.saveHeadCase(portal, bean)
        if (portal?.id != currentPortal?.id) return
        applyHeadCase(bean)
    }

    fun requestHomeAppList() {
        val appReq = ObjectJsonRequest.newRequest(UrlUtils.buildUrl("/appservice/threeTerminal/comApp/user/clientHomeAppList"),
            object : ErrorToastCallback<HomeAppListModel>() {
                override fun onSuccess(result: HomeAppListModel?) {
                    handleAppList(result)
                }

                private fun handleAppList(model: HomeAppListModel?) {
                    // A missing or empty server list is ignored, so the cached pages stay on
                    // screen.
                    if (model?.apps == null || model.apps.isNullOrEmpty()) return
                    // The line mode is stored both in PortalManager and locally so that the next
                    // cold start builds pages with the same mode.
                    PortalManager.isSingleLine = model.singleLine
                    singleLine = model.singleLine
                    apps.clear()
                    apps.addAll(model.apps)
                    PortalManager.saveCommonApps(apps)
                    buildAppPages()
                }
            }, HomeAppListModel::class.java, null
        )
        appReq.send()
    }

    fun onHiddenChanged(hidden: Boolean) {
        Logger.d("PortalViewModel", "onHiddenChanged hidden=$hidden readyToAskHeadCase=$readyToAskHeadCase")
        isHidden = hidden
        if (hidden) return

        // If the hour bucket changed while the screen was hidden, a banner without an image is
        // republished with the new time-of-day visuals.
        headCaseData.value?.let {
            if (it.headCaseBean.bgImg.isNullOrEmpty())
                if (it.timeShape != timeShape) applyHeadCase(it.headCaseBean)
        }

        // A pending retry takes priority over any time-window check.
        if (readyToAskHeadCase) {
            Logger.d("PortalViewModel", "onHiddenChanged loadRemoteHeadCase: readyToAskHeadCase")
            requestHeadCase(currentPortal)
            return
        }
        val content = headCaseData.value?.headCaseBean?.content
        if (content == null) {
            Logger.d("PortalViewModel", "onHiddenChanged loadRemoteHeadCase: content=null")
            requestHeadCase(currentPortal)
            return
        }
        try {
            // Cross-day banners with full dates are checked as one absolute window built from date
            // plus time in yyyyMMddHHmm format. Inside the window nothing happens; outside it the
            // banner is fetched again.
            if (headCaseData.value?.headCaseBean?.isCrossDay() == true && !content.startDate.isNullOrEmpty() && !content.endDate.isNullOrEmpty()) {
                val formatCross = SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault())
                val startCross = formatCross.parse(content.startDate + content.startTime)
                val endCross = formatCross.parse(content.endDate + content.endTime)

                val now = System.currentTimeMillis()
                val inCrossRange = startCross.time <= now && now <= endCross.time

                if (inCrossRange) return

                Logger.d("PortalViewModel", "onHiddenChanged crossDay loadRemoteHeadCase: ${startCross.time} ${endCross.time}")
                requestHeadCase(currentPortal)
                return
            }

            // Otherwise the HHmm times are moved onto today's date, and end gets second 59 so that
            // the whole end minute counts.
            val format = SimpleDateFormat("HHmm", Locale.getDefault())
            val now = Calendar.getInstance()
            val start = Calendar.getInstance()
            start.time = format.parse(content.startTime)
            start.set(now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH])

            val end = Calendar.getInstance()
            end.time = format.parse(content.endTime)
            end.set(now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH])
            end[Calendar.SECOND] = 59
            val isCrossDay = start > end
            // For a window such as 2200–0600, start > end, so the range end..start is the daytime
            // gap outside the window.
            val inRange: Boolean = if (isCrossDay) now in end..start else now in start..end

            Logger.d("PortalViewModel", "onHiddenChanged default inRange=$inRange isCrossDay=$isCrossDay")
            // A refetch happens only when now is outside the banner window. Example: for 0900–1800
            // at 20:00, inRange is false and isCrossDay is false, so it refetches. For 2200–0600
            // at 12:00, inRange is true and isCrossDay is true, so it also refetches.
            if (inRange != isCrossDay) return
            Logger.d("PortalViewModel", "onHiddenChanged default loadRemoteHeadCase")
            requestHeadCase(currentPortal)
        } catch (e: ParseException) {
            e.printStackTrace()
            Logger.d("PortalViewModel", "onHiddenChanged ParseException loadRemoteHeadCase")
            requestHeadCase(currentPortal)
        }
    }

    /**
     * Retries only while the portal is visible; a hidden portal waits for onHiddenChanged.
     */
    fun onResume() {
        Logger.d("PortalViewModel", "onResume: readyToAskHeadCase=$readyToAskHeadCase isHidden=$isHidden")
        if (readyToAskHeadCase && !isHidden) {
            Logger.d("PortalViewModel", "onResume loadRemoteHeadCase")
            requestHeadCase(currentPortal)
        }
    }

    /**
     * The cache is shown first so the screen is filled at once; the remote replies then overwrite
     * it through the same publishing paths.
     */
    fun start() {
        loadCachedApps()
        requestHomeAppList()
        loadCachedHeadCase()
        requestHeadCase(PortalManager.getLastPortal())
    }

    override fun onCleared() {
        BusProvider.getBus().unregister(eventReceiver)
        ActivityForegroundTracker.getInstance().removeCallback(appStateListener)
        super.onCleared()
    }

    /**
     * Each inner list is a subList view of a copy made in buildAppPages.
     */
    data class AppListViewData(
        val singleLine: Boolean,
        val pageApps: ArrayList<List<CommonAppBean>>
    )

    /**
     * Zero values mean no time-of-day visuals, which is used when the banner has its own image.
     */
    data class HeadCaseViewData(
        val headCaseBean: HeadCaseBean,
        val timeShape: Int = 0,
        @DrawableRes val timeBg: Int = 0
    )

    companion object {
        /**
         * Scoped to the fragment, so the fragment and its children share one instance.
         */
        fun getViewModel(fragment: Fragment): PortalViewModel {
            return ViewModelProviders.of(fragment).get(PortalViewModel::class.java)
        }
    }
}
