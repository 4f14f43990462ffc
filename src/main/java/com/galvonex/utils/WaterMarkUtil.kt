/*
 * Picks the two watermark texts and attaches them to screens. A network fetch, throttled by a
 * stored due check, saves the server texts into TeamPrefs or falls back to a string resource plus
 * a masked user name. The setters read those prefs as default arguments and install a
 * WatermarkDrawable as a view foreground, a view background, or a tagged overlay layer on the
 * activity content.
 */
package com.galvonex.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.jgxxjs.yzj.R
import com.melvenix.android.config.MelvenixApplication
import com.melvenix.android.data.prefs.TeamPrefs
import com.melvenix.android.util.StringUtils2
import com.dornemex.eas.eclite.model.Me
import com.galvonex.domain.WaterMarkInfo
import com.galvonex.log.Logger
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response
import com.galvonex.request.GetWaterMarkInfoRequest
import com.galvonex.ui.view.WatermarkDrawable

/**
 * 水印设置类
 */
object WaterMarkUtil {


    private const val WATER_TAG = "com.galvonex.utils.WaterMarkUtil"

    /**
     * 获取脱敏后的用户姓名
     */
    @JvmStatic
    fun getMaskedName(name: String): String {
        val umobileByPermissionConfig = Me.get().defaultPhone
        val email = Me.get().email
        // Keeps at most four characters of the name and appends the last four digits of the
        // default phone, or else the email prefix; e.g. "Alexander" with a phone ending in 1234
        // gives "Alex1234". If there is neither a phone nor an email, an empty string is returned
        // even for a non-empty name.
        if (!StringUtils2.isTextEmpty(name)) {
            var maskedName = if (name.length > 4) {
                name.substring(0, 4)
            } else {
                name
            }
            if (!StringUtils2.isTextEmpty(umobileByPermissionConfig)) {
                maskedName += umobileByPermissionConfig.substring(umobileByPermissionConfig.length - 4, umobileByPermissionConfig.length)
            } else {
                if (!StringUtils2.isTextEmpty(email)) {
                    maskedName += getEmailPrefix(email)
                } else {
                    return ""
                }
            }
            return maskedName
        }

        // With an empty name, only the phone tail or the email prefix is returned.
        return when {
            !StringUtils2.isTextEmpty(umobileByPermissionConfig) -> umobileByPermissionConfig.takeLast(4)
            !StringUtils2.isTextEmpty(email) -> getEmailPrefix(email)
            else -> ""
        }

    }

    private fun getEmailPrefix(email: String): String {
        if (StringUtils2.isTextEmpty(email)) {
            return ""
        }
        val index = email.indexOf('@')
        return if (index > 0) {
            email.substring(0, index)
        } else {
            email
        }
    }

    @JvmStatic
    fun setWatermark(act: Activity, view: View, firstText: String = TeamPrefs.getFirstWatermark(), secondText: String = TeamPrefs.getSecondWatermark(), textColor: Int = ContextCompat.getColor(act, R.color.watermark_textcolor), bgColor: Int = ContextCompat.getColor(act, R.color.transparent)) {

        // View.foreground exists only from API 23; older versions ignore view and overlay the
        // whole activity content instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.foreground = WatermarkDrawable(act, arrayOf(firstText, secondText), textColor, bgColor)
        } else {
            applyWatermarkLayer(act, firstText, secondText, textColor, bgColor)
        }

    }

    @JvmStatic
    fun setViewWatermark(context: Context, view: View, firstText: String = TeamPrefs.getFirstWatermark(), secondText: String = TeamPrefs.getSecondWatermark(), textColor: Int = ContextCompat.getColor(context, R.color.watermark_textcolor_chat), bgColor: Int = ContextCompat.getColor(context, R.color.chat_bg)) {
        view.background = WatermarkDrawable(context, arrayOf(firstText, secondText), textColor, bgColor)
    }

    @JvmStatic
    fun setBackgroundWatermark(context: Context, view: View, firstText: String, secondText: String, textColor: Int, bgColor: Int) {
        view.background = WatermarkDrawable(context, arrayOf(firstText, secondText), textColor, bgColor)
    }

    @JvmStatic
    fun applyWatermarkLayer(act: Activity, firstText: String, secondText: String, textColor: Int, bgColor: Int) {
        val contentView = act.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
        val count = contentView.childCount
        // The tag on the last child of content marks a layer added by an earlier call, so repeated
        // calls swap that layer's drawable instead of stacking new layers.
        val recoredView = contentView.getChildAt(count - 1)
        if (WATER_TAG == recoredView.tag) {
            recoredView.background = WatermarkDrawable(act, arrayOf(firstText, secondText), textColor, bgColor)
        } else {
            val frameLayout = FrameLayout(act)
            frameLayout.tag = WATER_TAG
            frameLayout.background = WatermarkDrawable(act, arrayOf(firstText, secondText), textColor, bgColor)
            contentView.addView(frameLayout)
        }

    }

    @JvmStatic
    fun clearWatermark(act: Activity, view: View) {
        // Replaces the watermark with one built from empty texts and the transparent color
        // resource; on older APIs the same tagged layer is reused.
        setWatermark(act, view, "", "", ContextCompat.getColor(act, R.color.transparent), ContextCompat.getColor(act, R.color.transparent))
    }

    /**
     * 为Activity设置默认的内容
     * @param activity 需要设置水印的activity
     * @param view 设置水印的view
     */
    @JvmStatic
    fun setDefaultWatermark(activity: Activity, view: View) {
        setWatermark(activity, view)
    }

    /**
     * 为View设置默认的内容
     * @param view 设置水印的view
     */
    @JvmStatic
    fun setDefaultWatermark(context: Context, view: View) {
        // Uses the chat text and background colors and sets a background drawable; an Activity
        // argument resolves to the other overload, which goes through setWatermark.
        setViewWatermark(context, view)
    }

    @JvmStatic
    fun fetchWatermarkInfo() {
        // No request is made until TeamPrefs reports that the check is due.
        if (!TeamPrefs.isWatermarkCheckDue()) {
            return
        }

        val request = GetWaterMarkInfoRequest(null)
        NetworkManager.getInstance().rxRequest(request).subscribe { t -> onWatermarkFetched(t) }
    }

    private fun onWatermarkFetched(t: Response<WaterMarkInfo>) {
        // The check time is saved before the result is inspected, so a failed fetch also waits
        // until the next due check.
        TeamPrefs.setWatermarkCheckTime(System.currentTimeMillis())

        if (t.isSuccess && t.result != null) {
            val waterMarkInfo = t.result as WaterMarkInfo
            // Server texts are stored only when both are non-empty; otherwise the default branch
            // below runs.
            if (!waterMarkInfo.firstWatermark.isNullOrEmpty() && !waterMarkInfo.secondWatermark.isNullOrEmpty()) {
                Logger.log("WaterMarkUtil", "getWatermark success, first=" + waterMarkInfo.firstWatermark + ".second=" + waterMarkInfo.secondWatermark)
                TeamPrefs.setFirstWatermark(waterMarkInfo.firstWatermark)
                TeamPrefs.setSecondWatermark(waterMarkInfo.secondWatermark)
                TeamPrefs.setCustomWatermark(true)
                return
            }
        }

        var errorMessage = ""
        if (t.error != null) errorMessage = t.error.errorMessage
        Logger.log("WaterMarkUtil", "getWatermark failed, load default. errorMessage=$errorMessage")
        // The default pair is a fixed string resource and the masked current user name, flagged as
        // not custom.
        TeamPrefs.setFirstWatermark(MelvenixApplication.getContext().getString(R.string.ext_486))
        val name = Me.get().name
        TeamPrefs.setSecondWatermark(getMaskedName(name))
        TeamPrefs.setCustomWatermark(false)
    }
}
