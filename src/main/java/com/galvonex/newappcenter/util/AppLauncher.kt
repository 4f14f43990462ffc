/*
 * Routes a tapped app-center entry to the right destination and renders up to three tag labels on
 * an app card. openApp checks the cases in order: a mini app opens a chat page, then a cloudhub:
 * or xuntong: address goes through the jump provider, then built-in app ids are handled when
 * appType is 1, and finally appType picks between opening the app, a person card, a confirm dialog
 * or a toast. sendAdminMessage queues a network request whose nested callback reports the result
 * as a toast.
 */
package com.galvonex.newappcenter.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.melvenix.android.data.prefs.TeamPrefs
import com.melvenix.android.util.AnalyticsUtils
import com.melvenix.android.util.ResourceUtils
import com.melvenix.android.util.StringUtils2
import com.melvenix.android.util.ToastUtils2
import com.dornemex.eas.eclite.model.Me
import com.galvonex.appcenter.R
import com.galvonex.appcenter.adapter.viewholder.AppCenterNormalViewHolder
import com.galvonex.app.context.AppContextHolder
import com.galvonex.framework.router.Router
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response.ResponseCallback
import com.galvonex.newappcenter.request.SendAdminMessageRequest
import com.galvonex.room.appcenter.AppEntity
import com.galvonex.service.appmodule.AppModuleServiceFacade
import com.galvonex.service.appmodule.AppWebNavigator
import com.galvonex.utils.dialog.DialogUtils
import org.json.JSONException
import org.json.JSONObject

object AppLauncher {

    /**
     * Reuses the label container's existing TextViews where it can, inflates and appends one only
     * when the slot is empty, then trims surplus children, so rebinding a recycled holder doesn't
     * stack labels.
     */
    @SuppressLint("InflateParams")
    @JvmStatic
    fun bindTags(
        context: Context?,
        mHolder: AppCenterNormalViewHolder,
        tags: ArrayList<String>,
        identify: String?,
    ) {
        // An empty list hides the whole container instead of leaving an empty row.
        if (tags.size > 0) {
            mHolder.labelContainer.visibility = View.VISIBLE
            for (i in 0 until tags.size) {
                // Only the first three tags get a view; with 5 tags, slots 0 to 2 are filled and
                // the rest are ignored.
                if (i >= 3) {
                    break
                }
                // The cast yields null past the last child, which is the signal to inflate a new
                // label.
                var tv = mHolder.labelContainer.getChildAt(i) as TextView?
                if (tv == null) {
                    tv = LayoutInflater.from(context)
                        .inflate(R.layout.app_center_common_tag, null) as TextView
                    val param = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    param.rightMargin = 10
                    mHolder.labelContainer.addView(tv, param)
                }
                tv.text = tags[i]
            }
            // Example: a holder that showed 3 tags and is rebound with 2 has childCount 3 > 2, so
            // one view is removed starting at index 2.
            val childCount = mHolder.labelContainer.childCount
            if (childCount > tags.size) {
                mHolder.labelContainer.removeViews(tags.size, childCount - tags.size)
            }
        } else {
            mHolder.labelContainer.visibility = View.GONE
        }
    }

    /**
     * Opens appAddress with an ACTION_VIEW intent; an empty address does nothing at all.
     */
    private fun openAppAddress(item: AppEntity, activity: Activity, view: View) {
        if (!StringUtils2.isEmpty(item.appAddress)) {
            try {
                // Failures opening the URL are reported to the user with the no-address toast.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.appAddress)))
            } catch (e: Exception) {
                ToastUtils2.showToast(
                    activity,
                    activity.getString(R.string.m_app_center_toast_50)
                )
            }
        }
    }

    /**
     * Returns true only when the app id matches one of the three built-in ids, after navigating
     * and logging an analytics event; any other id returns false so openApp carries on to its
     * appType switch.
     */
    private fun handleBuiltinApp(activity: Activity, entity: AppEntity): Boolean {
        when {
            "900001" == entity.appId -> {
                Router.route(activity, "cloudhub://signin").navigate()
                AnalyticsUtils.trackEvent("app_signin_open")
                return true
            }
            "900003" == entity.appId -> {
                // The flag is cleared before navigating, so the file guide shows once and later
                // taps open the web page.
                if (TeamPrefs.canShowMyFileGuide()) {
                    TeamPrefs.setMyFileGuide(false)
                    Router.route(activity, "cloudhub://fileold/myfileguide").navigate()
                } else {
                    AppWebNavigator.openWebPageWithAppId(activity, "101091498", "to=yzj_file")
                }
                AnalyticsUtils.trackEvent("app_myfile")
                return true
            }
            "800001" == entity.appId -> {
                Router.route(activity, "cloudhub://scan").navigate()
                AnalyticsUtils.traceEvent("shortcut_scan_open", "+号打开")
                return true
            }
            else -> return false
        }
    }

    /**
     * Opens the address only after the user confirms; the dialog message is built by putting
     * appName between two string resources.
     */
    private fun showAppDialog(activity: Activity, entity: AppEntity) {
        DialogUtils.showConfirmDialog(
            activity, ResourceUtils.getString(R.string.app_operation_1),
            ResourceUtils.getString(R.string.app_operation_7) + entity.appName + ResourceUtils.getString(
                R.string.app_operation_8
            ),
            ResourceUtils.getString(R.string.app_operation_3),
            null,
            ResourceUtils.getString(R.string.app_operation_4), { view -> openAppAddress(entity, activity, view) }
        )
    }

    /**
     * 打开端内或第三方应用
     */
    @JvmStatic
    fun launchApp(activity: Activity, item: AppEntity) {
        // Delegates with openApp's defaults: no msgId, no realName, and spaceType -1.
        openApp(activity, item)
    }

    /**
     * 打开端内或第三方应用
     */
    @JvmStatic
    fun openApp(
        activity: Activity,
        item: AppEntity,
        msgId: String? = null,
        realName: String? = null,
        spaceType: Int = -1
    ) {
        // Mini apps bypass every address and type check.
        if (item.miniApp) {
            AppModuleServiceFacade.getJumpProvider()
                .openChatPage(activity, item.appId, item.appName)
            return
        }

        val appAddress: String? = item.appAddress

        /* 1.含有有效地址 打开协议 */
        if (appAddress != null && isValidAddress(appAddress)) {
            // 打开应用网址
            if (appAddress.startsWith("cloudhub:") || appAddress.startsWith("xuntong:")) {
                // Only addresses with these two prefixes reach this branch; any other valid scheme
                // falls through to the appType handling below.
                val uri = Uri.parse(appAddress)
                val scheme = uri.scheme
                // A nativeapp host goes to the URI jump regardless of which of the two schemes it
                // uses.
                if (TextUtils.equals("nativeapp", uri.host)) {
                    AppModuleServiceFacade.getJumpProvider()
                        .openUriJump(activity, item.appId, item.appName, uri)
                    return
                }
                if (scheme == null) {
                    Toast.makeText(
                        AppContextHolder.getContext(),
                        "scheme is null！",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                //自定义协议跳转
                if (scheme == "cloudhub") {
                    AppModuleServiceFacade.getJumpProvider()
                        .openCallbackPage(activity, appAddress, null)
                } else if (scheme == "xuntong") {
                    // Adding // makes the rest parse as a hierarchical URI, so host and query can
                    // be read: xuntong:page?a=1&b=2 gives host page and the JSON
                    // {"a":"1","b":"2"}.
                    val uri1 = Uri.parse(appAddress.replaceFirst(":", "://"))
                    val queryParameterNames = uri1.queryParameterNames
                    val bundle = JSONObject()
                    run {
                        // A key that JSONObject rejects is logged and skipped, and the remaining
                        // keys are still added.
                        queryParameterNames.forEach {
                            try {
                                bundle.put(it, uri1.getQueryParameter(it))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    val host: String? = uri1.host
                    // Without a host nothing opens, but the method still returns.
                    if (host != null) {
                        AppModuleServiceFacade.getJumpProvider()
                            .handleJsonJump(activity, host, bundle)
                    }
                }
                // Both schemes end here, so a cloudhub: or xuntong: address never reaches the
                // appType checks.
                return
            }
        }

        /* 2.内置应用跳转逻辑 */
        val appType = item.appType
        // Built-in ids are only checked for appType 1; if none matches, the when below receives 1
        // and shows the no-address toast.
        if (appType == 1) {
            if (handleBuiltinApp(activity, item)) return
        }

        /* 3.常规跳转 */
        when (appType) {
            // A non-empty realName replaces appName as the title passed to the jump.
            2, 4 -> {
                AppModuleServiceFacade.getJumpProvider().openAppJump(
                    activity, item.appId,
                    if (TextUtils.isEmpty(realName)) item.appName else realName, msgId,
                    spaceType
                )
            }
            5 -> {
                AppModuleServiceFacade.getJumpProvider()
                    .openPersonCard(activity, item.pid, null)
            }
            // Type 3 needs the user to confirm before its address is opened.
            3 -> {
                showAppDialog(activity, item)
            }
            // 应用没有合法地址，并且不满足上面的条件，给人提醒
            else -> ToastUtils2.showToast(
                activity,
                activity.getString(R.string.m_app_center_toast_50)
            )
        }
    }

    /**
     * An address counts as valid when Uri.parse finds a non-empty scheme: cloudhub:scan passes, a
     * bare word like scan does not.
     */
    fun isValidAddress(address: String?): Boolean {
        if (address == null) return false
        val uri = Uri.parse(address) ?: return false
        return !StringUtils2.isEmpty(uri.scheme)
    }

    /**
     * The request carries the current user's open_eid and name, with appId as its type.
     */
    fun sendAdminMessage(activity: Activity, appId: String?) {
        val r = SendAdminMessageRequest(AdminMessageCallback(activity))
        r.setEid(Me.get().open_eid)
        r.setType(appId)
        r.setUserName(Me.get().name)
        NetworkManager.getInstance().enqueue(r)
    }

    /**
     * Keeps a reference to the activity until the request completes, so the toast uses that
     * activity as its context.
     */
    private class AdminMessageCallback(val activity: Activity) :
        ResponseCallback<Void?>() {
        override fun onSuccess(result: Void?) {
            ToastUtils2.showToast(
                activity,
                ResourceUtils.getString(R.string.app_operation_6)
            )
        }

        override fun onFailure(exception: NetworkException) {
            ToastUtils2.showToast(
                activity,
                ResourceUtils.getString(R.string.app_operation_5)
            )
        }
    }
}
