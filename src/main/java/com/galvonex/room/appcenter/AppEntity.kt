/*
 * Holds one app record with its display, ordering, purchase, access and hybrid settings, and
 * builds it from a JSON object. parse starts from a default instance and fills each field with
 * optX lookups, so a missing key gives a type default such as "" or 0 instead of an exception.
 * Several fields fall back to an alternate key when the first one comes back empty or zero.
 * Entries sort by gseq alone, and Serializable lets a whole entry be passed along.
 */
package com.galvonex.room.appcenter

import android.text.TextUtils
import com.google.gson.GsonBuilder
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

data class AppEntity(
    //	应用id
    var appId: String = "",
    //	应用名称
    var appName: String? = null,
    //	应用logo
    var appLogo: String? = null,
    //	应用类型
    var appType: Int? = null,
    //	pid
    var pid: String? = null,
    //	应用标签
    var tags: ArrayList<String> = ArrayList(),
    //	标签名称
    var categoryName: String? = null,
    //	标签Id
    var categoryId: Long? = null,
    //	排序号
    var gseq: Int = 0,
    //	服务序号
    var seq: Int = 0,
    //	分组序号
    var cseq: Int = 0,
    //	是否隐藏
    var hidden: Boolean = false,
    var openStatus: Int = -1,
    var canOpen: Int = -1,
    var FIsFree: Int = 0,
    //是否是套装应用 1是 0则不是
    var fIsBout: Boolean = false,
    //	购买状态
    var orderState: Int = 0,
    //	购买跳转地址
    var orderUrl: String? = null,
    //	访问当前动态应用的Domain域名
    var domainName: String? = null,
    var authType: Int = -1,
    //	是否启用分级管理
    var accessControl: Boolean = false,
    //	分级管理跳转链接
    var accessControlIndexUrl: String? = null,
    //	应用访问url地址
    var appAddress: String? = null,
    //	是否启用混合开发应用
    var isEnableHybrid: Boolean = false,
    //	混合开发
    var hybridInfo: HybridInfo? = null,
    var supportType: Int = -1,
    var miniApp: Boolean = false,
    var miniAppSupportType: Int = -1,
    //	应用的角色
    var appAuth: String? = null,
    //是否是自建应用 1表示自建
    var FIsSelf: Int? = null,
    //应用英文名
    var appEnName: String? = null,
    var FProfile: String? = null,
    var note: String? = null,
    var appDesc: String? = null,
    // 消息列表单条消息链接inUrl
    var infoUrls: ArrayList<String> = ArrayList(),
    // 流程审批颜色
    var procColor: String? = null,
    // 流程审批类型
    var todoType: Int? = null,
    // appKey
    var appKey: String = "",
    // 请求加入应用的状态
    var reqStatus: Int = REQ_STATUS_NORMAL
) : Serializable, Comparable<AppEntity> {

    /**
     * Only gseq is compared, so two entries with equal gseq compare as 0 even when the data-class
     * equals, which checks every property, says they differ.
     */
    override fun compareTo(other: AppEntity) = this.gseq.compareTo(other.gseq)

    companion object {
        //服务授权类型;
        //控制是官方应用走的配置还是非官方应用走的配置
        const val AUTHED_YZJ = 0  // 非官方
        const val AUTHED_OFFICIAL = 1 // 官方

        // parse never reads reqStatus, so a parsed entry keeps REQ_STATUS_NORMAL until other code
        // changes it.
        const val REQ_STATUS_NORMAL = 0  // 普通
        const val REQ_STATUS_SENDING = 1  // 发送中
        const val REQ_STATUS_SENT = 2  // 已发送
        const val REQ_STATUS_FAILED = 3  // 发送失败

        @JvmStatic
        @Throws(JSONException::class)
        fun parse(obj: JSONObject): AppEntity {
            val info = AppEntity()

            // optInt yields 0 for a missing key, so appType is 0 after parse, never null.
            info.appType = obj.optInt("appType")
            info.appName = obj.optString("appName")
            info.appId = obj.optString("appId")
            info.appLogo = obj.optString("appLogo")
            info.appAddress = obj.optString("appAddress")
            // An empty or missing appAddress is replaced by downloadURL.
            if (TextUtils.isEmpty(info.appAddress)) {
                info.appAddress = obj.optString("downloadURL")
            }
            info.pid = obj.optString("pid")
            // A usable pid overrides appId. For example, pid "p1" with appId "a1" leaves appId
            // "p1". An empty pid or the literal text "null" keeps the original appId.
            if (!TextUtils.isEmpty(info.pid) && "null" != info.pid) {
                info.appId = info.pid!!
            }
            // If there is no tags array, tags stays the empty default. Each element is turned into
            // text with toString, so a number 5 becomes "5".
            val arr = if (obj.optJSONArray("tags") != null) obj.optJSONArray("tags") else null
            if (arr != null) {
                info.tags = (0 until arr.length()).map {
                    arr.get(it).toString()
                }.toCollection(ArrayList())
            }

            info.seq = obj.optInt("seq")
            info.gseq = obj.optInt("gseq")
            //标签名称
            info.categoryName = obj.optString("categoryName")
            if (TextUtils.isEmpty(info.categoryName)) {
                info.categoryName = obj.optString("tagName")
            }

            // A categoryId of 0 counts as absent and falls back to tagId, so categoryId is 0
            // rather than null when neither key is present.
            info.categoryId = obj.optLong("categoryId")
            if (info.categoryId == 0L) {
                info.categoryId = obj.optLong("tagId")
            }
            info.cseq = obj.optInt("cseq")

            info.hidden = obj.optBoolean("hidden", false)
            info.openStatus = obj.optInt("openStatus", -1)
            info.canOpen = obj.optInt("canOpen", -1)

            info.FIsFree = obj.optInt("fisFree")
            // True only when the value is exactly 1. A missing key or any other number gives
            // false.
            info.fIsBout = 1 == obj.optInt("fIsBout")
            info.orderState = obj.optInt("orderState")
            info.orderUrl = obj.optString("orderUrl")
            info.domainName = obj.optString("domainName")
            info.authType = obj.optInt("authType", -1)
            // Like fIsBout, only the value 1 enables access control.
            info.accessControl = obj.optInt("accessControl", 0) == 1
            info.accessControlIndexUrl = obj.optString("accessControlIndexUrl", "")
            info.supportType = obj.optInt("supportType", -1)
            // When the isEnableHybrid key exists it wins, even if it is false. Only when it is
            // absent is enableHybrid consulted.
            info.isEnableHybrid = if (obj.has("isEnableHybrid"))
                obj.optBoolean("isEnableHybrid") else obj.optBoolean("enableHybrid", false)
            // hybridInfo is never null after parse. It is either an empty HybridInfo or the nested
            // object mapped by Gson.
            info.hybridInfo = if (null == obj.optJSONObject("hybridInfo")) {
                HybridInfo()
            } else {
                GsonBuilder().create()
                    .fromJson(obj.optJSONObject("hybridInfo").toString(), HybridInfo::class.java)
            }
            info.miniApp = obj.optBoolean("miniApp")
            info.miniAppSupportType = obj.optInt("miniAppSupportType", -1)
            info.appAuth = obj.optString("appAuth")
            info.FIsSelf = obj.optInt("fIsSelf", 0)
            info.appEnName = obj.optString("appEnName")
            info.FProfile = obj.optString("FProfile")
            if (TextUtils.isEmpty(info.FProfile)) {
                info.FProfile = obj.optString("profile")
            }
            info.note = obj.optString("note")
            info.appDesc = obj.optString("appDesc")
            info.procColor = obj.optString("procColor")
            // The list is assigned only after every element maps, so if an exception is caught,
            // infoUrls keeps its empty default.
            if (obj.optJSONArray("infoUrl") != null) {
                try {
                    val urlArr = obj.optJSONArray("infoUrl")
                    //支持配置多个列表的链接
                    info.infoUrls = (0 until urlArr.length()).map { urlArr.get(it).toString() }.toCollection(ArrayList())
                } catch (e: Exception) {
                }
            }
            info.todoType = obj.optInt("todoType", 0)
            info.appKey = obj.optString("appKey")
            return info
        }
    }
}
