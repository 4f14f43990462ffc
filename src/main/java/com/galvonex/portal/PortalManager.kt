/*
 * Keeps workbench and portal state in three preference stores. Eid prefs hold the app-setting
 * entry, person prefs hold the default, last and reload-portal ids, and team prefs hold the header
 * case, common apps and single-line flag. Readers supply fallbacks when nothing is stored: a
 * built-in app id, two built-in common apps, or the last portal when no default is set. The
 * forward-portal methods need checkAndSaveReloadPortalKey to have stored a key first. They then
 * write or remove the portal's JSON under that key in hybrid storage.
 */
package com.galvonex.portal

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.jgxxjs.yzj.R
import com.melvenix.android.dao.HybridStorageDataHelper
import com.melvenix.android.data.prefs.PrefsManager
import com.melvenix.android.data.prefs.TeamPrefs
import com.melvenix.android.util.ResourceUtils
import com.dornemex.eas.eclite.model.Me
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder
import com.galvonex.domain.CommonAppBean
import com.galvonex.domain.HeadCaseBean
import com.galvonex.log.Logger as log
import com.galvonex.portal.js.PortalBean

object PortalManager {
    private val tag = PortalManager::class.java.simpleName

    /**
     * The eid-level value wins. The team-level value, itself defaulting to true, is used only when
     * the eid prefs have no entry.
     */
    fun isShowAppSetting(): Boolean =
            PrefsManager.getEidPrefs().getBoolean("show_app_setting", TeamPrefs.getPrefs().getBoolean("show_app_setting", true))

    /**
     * Null appId or urlParam are written as given. getAppSettingAppId later treats a null or empty
     * id as the built-in fallback.
     */
    fun saveAppSetting(showAppSetting: Boolean, appId: String?, urlParam: String?) {
        PrefsManager.getEidPrefs().putBoolean("show_app_setting", showAppSetting)
        PrefsManager.getEidPrefs().putString("app_setting_app_id", appId)
        PrefsManager.getEidPrefs().putString("app_setting_url_param", urlParam)
    }

    private fun getAppSettingAppId(): String =
            PrefsManager.getEidPrefs().getString("app_setting_app_id").let { if (it.isNullOrEmpty()) "10661" else it }

    private fun getAppSettingUrlParam(): String? =
            PrefsManager.getEidPrefs().getString("app_setting_url_param")

    /**
     * Resolves the portal to open. A stored default id is used as is, and the marker "history"
     * means the last opened portal. With no default, the last portal is also used. For example,
     * default "history" with last "p1" gives "p1", and no default with no last gives null.
     */
    private fun getPortalId(): String? {
        var portalId: String? = PrefsManager.getPersonPrefs().getString("portal_default_portal_id")
        portalId = when (portalId) {
            null -> null
            "history" -> PrefsManager.getPersonPrefs().getString("portal_last_portal_id")
            else -> portalId
        }
        // This also covers a "history" default whose last id is missing: the repeated lookup still
        // yields null.
        if (portalId == null) {
            portalId = PrefsManager.getPersonPrefs().getString("portal_last_portal_id")
        }

        return portalId
    }

    fun getLastPortal(): PortalBean? {
        // With no resolvable id there is no portal to restore, so callers get null.
        val id = getPortalId() ?: return null
        return PortalBean.createNormalBean(id)
    }

    /**
     * A null portal, or one flagged to ignore remembering, leaves the previous last id untouched,
     * so "history" keeps pointing at the earlier portal.
     */
    fun rememberLastPortal(args: PortalBean?) {
        if (args != null && args.isIgnoreRememberPortal.not()) {
            PrefsManager.getPersonPrefs().putString("portal_last_portal_id", args.id)
        }
    }

    fun saveDefaultPortalId(portalId: String?) {
        PrefsManager.getPersonPrefs().putString("portal_default_portal_id", portalId)
    }

    fun saveHeadCase(portal: PortalBean?, headCaseBean: HeadCaseBean) {
        if (portal?.isPersonalPortal == true) return

        // 个性化的portal不保存
        val defaultPortal = PrefsManager.getPersonPrefs().getString("portal_default_portal_id")

        // The header case is stored team-wide. It is saved only when no portal is given, no
        // default is set, the default is "history", or the default id equals this portal's id.
        if (portal == null || defaultPortal == null
                || defaultPortal == "history" || defaultPortal == portal.id) {
            // The null-serializing Gson keeps null fields in the stored JSON.
            TeamPrefs.setWorkBenchHeadCase(GsonHolder.getNullSerializingGson().toJson(headCaseBean))
        }
    }


    //region 常用应用操作
    fun getCommonApps(): List<CommonAppBean> {
        // A missing key reads as an empty array. Malformed JSON is printed and treated the same as
        // no list.
        val json = TeamPrefs.getPrefs().getString("work_bench_common_app_2", "[]")
        val list = try {
            GsonHolder.getNullSerializingGson().fromJson(json, object : TypeToken<List<CommonAppBean>>() {}.type) as List<CommonAppBean>?
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
        // An empty or unreadable list is replaced by the two built-in apps. This default is
        // returned but not saved.
        if (list.isNullOrEmpty()) {
            return ArrayList<CommonAppBean>().apply {
                // The non-null assertions hold because both ids have branches in createCommonApp.
                add(createCommonApp("101091433")!!)
                add(createCommonApp("101091429")!!)
            }
        }
        return list
    }

    /**
     * Overwrites the whole list. An empty list saved here reads back as the built-in defaults.
     */
    fun saveCommonApps(appList: List<CommonAppBean>) {
        TeamPrefs.getPrefs().putString("work_bench_common_app_2", GsonHolder.getNullSerializingGson().toJson(appList))
    }

    /**
     * Builds one of a fixed set of built-in entries, and unknown ids give null. The trailing also
     * gives every built entry an empty pid.
     */
    private fun createCommonApp(appId: String): CommonAppBean? {
        return when (appId) {
            "101091433" -> {
                CommonAppBean().apply {
                    this.appId = appId
                    appName = "\u8bed\u97f3\u4f1a\u8bae"
                    appUrl = "http://do.social.example/clout/views/voiceconference/conference-guide.jsp"
                    logoUrl =
                            "https://www.workspace.example/mcloud/download.action?filename=101091433.png&type=1&t=1524560926000_4760"
                    appType = 4
                }
            }
            "101091429" -> {
                CommonAppBean().apply {
                    this.appId = appId
                    appName = "\u5de5\u4f5c\u6c47\u62a5"
                    appUrl = "https://www.workspace.example/workreport-web/home/index.html"
                    logoUrl = "https://www.workspace.example/mcloud/download.action?filename=101091429.png&type=1&t=1524560759000_4027"
                    appType = 4
                }
            }

            "900001" -> {
                CommonAppBean().apply {
                    this.appId = appId
                    appName = "\u7b7e\u5230"
                    appUrl =
                            "cloudhub://localFunction?name=signin&type=home&detailURL=https%3A%2F%2Fdo.workspace.example%2Fattendance-mobile%2Fstatic%2Fguidance%2Findex.html"
                    logoUrl = "https://www.workspace.example/mcloud/download.action?filename=900001.png&type=1&t=1524560836000_4638"
                    appType = 1
                }
            }

            "101091498" -> {
                CommonAppBean().apply {
                    this.appId = appId
                    appName = "\u4f01\u4e1a\u4e91\u76d8"
                    appUrl = "https://pan.clouddrive.example/yun/recent/index"
                    logoUrl = "https://www.workspace.example/mcloud/download.action?filename=101091498.png&type=1&t=1524560819000_1990"
                    appType = 4
                }
            }
            "10661" -> {
                // Same fields as getAppSettingBean, except the id is fixed here instead of read
                // from prefs.
                CommonAppBean().apply {
                    this.appId = appId
                    appName = ResourceUtils.getString(R.string.app_list_setting)
                    appUrl = "https://www.workspace.example"
                    logo = R.drawable.common_app_setting
                    appType = 4
                    // Read at build time, so the entry carries whatever saveAppSetting stored
                    // last.
                    urlParam = getAppSettingUrlParam()
                }
            }
            else -> {
                null
            }
        }?.also { it.pid = "" }
    }
    //endregion

    //region 转发portal
    fun checkAndSaveReloadPortalKey(key: String?) {
        log.d(tag, "checkAndSaveReloadPortalKey : ")
        // A null or blank key returns early, leaving any previously saved key in place.
        if (key.isNullOrBlank()) {
            log.d(tag, "checkAndSaveReloadPortalKey : key is empty")
            return
        }
        log.d(tag, "checkAndSaveReloadPortalKey : $key")
        PrefsManager.getPersonPrefs().putString("key_person_reload_portal_key", key)
    }

    /**
     * Returns false without writing when no reload key is stored. Otherwise it returns putValue's
     * result, storing the portal as default-Gson JSON under the key. It passes the same fixed id
     * that checkAndRemoveForwardPortal uses.
     */
    fun checkAndSaveForwardPortal(context: Context, value: PortalBean): Boolean {
        log.d(tag, "checkAndSaveForwardPortal : ")
        val key = PrefsManager.getPersonPrefs().getString("key_person_reload_portal_key")
        if (key.isNullOrBlank()) {
            log.d(tag, "checkAndSaveForwardPortal : empty")
            return false
        } else {
            log.d(tag, "checkAndSaveForwardPortal : $key and value = $value")
        }
        return HybridStorageDataHelper(context).putValue(
                "101091520",
                key,
                GsonHolder.getDefaultGson().toJson(value))
    }

    fun checkAndRemoveForwardPortal(context: Context) {
        log.d(tag, "removeForwardPortal : ")
        // Only a missing key returns early. The key itself stays in person prefs after the value
        // is removed.
        val key = PrefsManager.getPersonPrefs().getString("key_person_reload_portal_key") ?: return
        log.d(tag, "removeForwardPortal : $key")
        HybridStorageDataHelper(context).removeValue("101091520", key)
    }
    //endregion

    var isSingleLine: Boolean
        get() = TeamPrefs.getPrefs().getBoolean(Me.get().id + "key_team_user_app_single_line", true)
        set(flag) {
            // The key is prefixed with the current user's id, so each user keeps a separate flag
            // in team prefs, defaulting to true.
            TeamPrefs.getPrefs().putBoolean(Me.get().id + "key_team_user_app_single_line", flag)
        }

    /**
     * Builds a fresh entry on each call, using the stored id (or the fixed fallback) and the
     * stored url param.
     */
    fun getAppSettingBean(): CommonAppBean = CommonAppBean().also {
        it.appId = getAppSettingAppId()
        it.appName = ResourceUtils.getString(R.string.app_list_setting)
        it.appUrl = "https://www.workspace.example"
        it.logo = R.drawable.common_app_setting
        it.appType = 4
        it.pid = ""
        it.urlParam = getAppSettingUrlParam()
    }
}
