/*
 * Builds a bottom sheet of alternative login methods from the dialog's source list, and acts on
 * the one the user taps. getActionItems turns each recognised LoginType into an ActionItem that
 * carries the type's code. onActionSelected matches that code back against the LoginType codes.
 * Depending on the match, it starts WeChat authorisation, opens WPS, or asks the host
 * LoginActivity to swap in another login fragment. The phone, email and JIND_DOU_YUN choices need
 * the host activity to be a LoginActivity, because the `as` cast throws otherwise.
 */
package com.galvonex.account.login.fragment

import com.jgxxjs.yzj.R
import com.melvenix.android.util.AnalyticsUtils
import com.melvenix.android.util.ResourceUtils
import com.melvenix.android.util.WpsHelper
import com.galvonex.account.login.activity.LoginActivity
import com.galvonex.account.login.auth.WechatLoginHelper
import com.galvonex.ui.action.AbsMV1ActionBottomDialog
import com.galvonex.ui.action.ActionItem

class SwitchLoginDialogFragment : AbsMV1ActionBottomDialog() {


    override fun getActionItems(): List<ActionItem> {
        val items: MutableList<ActionItem> = ArrayList()
        // source comes from the base dialog; unless it is a MutableList, the sheet gets no items
        // at all.
        val loginTypes = source
        if (loginTypes is MutableList<*>) {
            for (loginType in loginTypes) {
                var actionItem: ActionItem? = null
                // Rows keep the order of source, and a repeated type gives a repeated row; any
                // element that is not one of these five types leaves actionItem null.
                when (loginType) {
                    LoginBaseFragment.LoginType.WE_CHAT -> actionItem = ActionItem(
                        ResourceUtils.getString(R.string.login_type_we_chat),
                        R.color.fc1,
                        R.drawable.ic_login_wechat,
                        LoginBaseFragment.LoginType.WE_CHAT.code,
                        null
                    )
                    LoginBaseFragment.LoginType.PHONE -> actionItem = ActionItem(
                        ResourceUtils.getString(R.string.login_type_phone),
                        R.color.fc1,
                        R.drawable.ic_login_telephone,
                        LoginBaseFragment.LoginType.PHONE.code,
                        null
                    )
                    LoginBaseFragment.LoginType.EMAIL -> actionItem = ActionItem(
                        ResourceUtils.getString(R.string.login_type_email),
                        R.color.fc1,
                        R.drawable.ic_login_email,
                        LoginBaseFragment.LoginType.EMAIL.code,
                        null
                    )
                    LoginBaseFragment.LoginType.WPS -> actionItem = ActionItem(
                        ResourceUtils.getString(R.string.login_type_wps),
                        R.color.fc1,
                        R.drawable.login_btn_wps_normal,
                        LoginBaseFragment.LoginType.WPS.code,
                        null
                    )
                    LoginBaseFragment.LoginType.JIND_DOU_YUN -> actionItem = ActionItem(
                        ResourceUtils.getString(R.string.login_type_jing_dou_yun),
                        R.color.fc1,
                        R.drawable.login_btn_youshang_normal,
                        LoginBaseFragment.LoginType.JIND_DOU_YUN.code,
                        null
                    )
                    else -> {
                    }
                }
                // Skipping null items drops unrecognised entries instead of showing blank rows.
                if (actionItem != null) {
                    items.add(actionItem)
                }
            }
        }

        return items
    }

    override fun onActionSelected(index: Int, item: ActionItem) {
        // The code was set from LoginType.code in getActionItems, so each branch here mirrors one
        // branch there; a new type needs a matching branch in both places.
        val type = item.code
        if (type == LoginBaseFragment.LoginType.WE_CHAT.code) {
            AnalyticsUtils.trackEvent("reg_login_WeChat");
            val authorisationTask: WechatLoginHelper.AuthTask<*> =
                WechatLoginHelper.getInstance().createAuthTask(1)
            // The auth task's result is requested only when it registers with the current
            // activity; if registration fails, the tap does nothing beyond the analytics event.
            if (authorisationTask.register(getActivity())) {
                authorisationTask.getResult()
            }
        } else if (type == LoginBaseFragment.LoginType.PHONE.code) {
            (getActivity() as LoginActivity).showFragmentWithoutAnimation(PhoneLoginFragment::class.java.simpleName)
        } else if (type == LoginBaseFragment.LoginType.EMAIL.code) {
            (getActivity() as LoginActivity).showFragmentWithoutAnimation(EmailLoginFragment::class.java.simpleName)
        } else if (type == LoginBaseFragment.LoginType.WPS.code) {
            // WPS is handed off through WpsHelper rather than shown as a fragment inside
            // LoginActivity.
            WpsHelper.openWps(getActivity())
        } else if (type == LoginBaseFragment.LoginType.JIND_DOU_YUN.code) {
            (getActivity() as LoginActivity).showFragmentWithoutAnimation(CirrusCloudLoginFragment::class.java.simpleName)
        }
    }

    companion object {
        val TAG = SwitchLoginDialogFragment::class.java.simpleName

        fun newInstance(): SwitchLoginDialogFragment {
            return SwitchLoginDialogFragment()
        }
    }
}
