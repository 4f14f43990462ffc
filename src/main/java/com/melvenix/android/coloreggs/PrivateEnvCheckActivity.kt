/*
 * Builds an on-device diagnostic screen that lists the app's identity, connection and
 * configuration state as text, then turns chosen labels in that text into tappable checks.
 * onCreate fills checkListView in a fixed order: showAppInfo replaces the text, each later show
 * method appends a section, and spanStyleChecklist runs last to attach click spans by finding
 * label strings in the finished text. The checks cover location, WeChat share, person sync,
 * upload, download and avatars. They report results as JSON in jsonConsole or as an image in
 * resultImage. fileId links upload to download: onActivityResult sets it, and downloadFile will
 * not run until it is set.
 */
package com.melvenix.android.coloreggs

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.jgxxjs.yzj.R
import com.melvenix.android.config.AppConfig
import com.melvenix.android.dao.XTMessageDataHelper
import com.melvenix.android.domain.KdFileInfo
import com.melvenix.android.ui.SwipeBackActivity
import com.melvenix.android.ui.push.PushRegistrar
import com.melvenix.android.ui.push.XiaoMiMessageReceiver
import com.melvenix.android.ui.view.UrlClickableSpan
import com.melvenix.android.util.ResourceUtils
import com.melvenix.android.util.UrlUtils
import com.dornemex.eas.eclite.cache.Cache
import com.dornemex.eas.eclite.model.Group
import com.dornemex.eas.eclite.model.Me
import com.dornemex.emp.prefs.EmpAccount
import com.dornemex.emp.prefs.EmpAccountManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.galvonex.common.util.AppSignature
import com.galvonex.common.util.CollectionUtils2
import com.galvonex.common.util.DeviceUtils
import com.galvonex.common.util.StreamUtils
import com.galvonex.config.EnvConfig
import com.galvonex.im.client.ImConfig
import com.galvonex.imsdk.mars.remote.MarsServiceProxy
import com.galvonex.location.LocationLog
import com.galvonex.location.data.YZJLocation
import com.galvonex.location.data.config.LocationConfig
import com.galvonex.location.listener.OnceLocationListener
import com.galvonex.mediapicker.bean.BMediaFile
import com.galvonex.mediapicker.builder.GalleryBuilder
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.RawResponse
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import com.galvonex.request.SendShareLocalFileRequest
import com.galvonex.utils.helper.YzjRemoteUrlAssembler
import com.yuyh.jsonviewer.library.JsonRecyclerView
import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class PrivateEnvCheckActivity : SwipeBackActivity() {

    /**
     * Id of the last uploaded file. It stays null until an upload handled in onActivityResult
     * returns a non-empty list, and downloadFile checks it before starting.
     */
    private var fileId: String? = null
    /**
     * Set by showLocationSdk and later read by the error dialog in requestLocation. It stays empty
     * when the location type is neither 1 nor 2.
     */
    private var lbsSdkName: String = ""
    /**
     * Map key read from manifest metadata for the active location SDK. It can become null if the
     * metadata exists but lacks that key.
     */
    private var lbsApiKey: String? = ""

    private lateinit var checkListView: TextView
    private lateinit var jsonConsole: JsonRecyclerView
    private lateinit var resultImage: ImageView

    /**
     * The call order matters. initViews must come before any show method, because they all use the
     * lateinit views. showAppInfo must come first among the sections, because it replaces the text
     * rather than appending. spanStyleChecklist must run last, because it scans the complete text
     * for its labels.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_private_env_check)
        convertActivityFromTranslucent(this)
        initActionBar(this)
        initViews()
        showAppInfo()
        showMarsConnection()
        showPushRegistration()
        showGroupUpdateTime()
        showLocationSdk()
        showWechatShare()
        showPersonSync()
        showFileService()
        checkListView.append("------------------------------------------------------------------------")
        spanStyleChecklist()
    }

    /**
     * Copies the finished checklist into a SpannableStringBuilder and covers the first occurrence
     * of each label with a colored clickable span. Each span ends at its start plus the label's
     * character count: "微信分享检测" is six characters, so it covers idx to idx + 6. Each span's
     * listener forwards the value it receives as text to one check method. LinkMovementMethod is
     * what lets taps on the spans reach those listeners.
     */
    private fun spanStyleChecklist() {
        val info = checkListView.text.toString()
        val builder = SpannableStringBuilder(info)
        var idx: Int = -1
        //定位检测
        idx = info.indexOf("定位检测")
        var span: UrlClickableSpan = UrlClickableSpan(info, resources.getColor(R.color.fc5),
                UrlClickableSpan.SpanClickListener { requestLocation(this, it) })
        builder.setSpan(span, idx, idx + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //微信分享检测
        idx = info.indexOf("微信分享检测")
        span = UrlClickableSpan(info, resources.getColor(R.color.fc5),
                UrlClickableSpan.SpanClickListener { shareToWechat(this, it) })
        builder.setSpan(span, idx, idx + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //人员全量同步
        idx = info.indexOf("全量检测")
        span = UrlClickableSpan(info, resources.getColor(R.color.fc5),
                UrlClickableSpan.SpanClickListener { syncPersons(this, it) })
        builder.setSpan(span, idx, idx + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //文件服务：上传
        idx = info.indexOf("上传")
        span = UrlClickableSpan(info, resources.getColor(R.color.fc5),
                UrlClickableSpan.SpanClickListener { pickMedia(this, it) })
        builder.setSpan(span, idx, idx + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //文件服务：下载
        idx = info.indexOf("下载")
        span = UrlClickableSpan(info, resources.getColor(R.color.fc5),
                UrlClickableSpan.SpanClickListener { downloadFile(this, it) })
        builder.setSpan(span, idx, idx + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //文件服务：人员头像
        idx = info.indexOf("人员头像")
        span = UrlClickableSpan(info, resources.getColor(R.color.fc5),
                UrlClickableSpan.SpanClickListener { showUserAvatar(this, it) })
        builder.setSpan(span, idx, idx + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //文件服务：群组头像
        idx = info.indexOf("群组头像")
        span = UrlClickableSpan(info, resources.getColor(R.color.fc5),
                UrlClickableSpan.SpanClickListener { showGroupAvatar(this, it) })
        builder.setSpan(span, idx, idx + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        checkListView.movementMethod = LinkMovementMethod.getInstance()
        checkListView.text = builder
    }

    @Suppress("UNUSED_PARAMETER")
    private fun closeOnClick(activity: PrivateEnvCheckActivity, view: View) {
        activity.finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun requestLocation(activity: PrivateEnvCheckActivity, text: String) {
        LocationLog.getInstance().requestOnceLocation(object : OnceLocationListener {
            override fun onReceivedOnceLocation(timestamp: Int, config: LocationConfig?, loc: YZJLocation) {
                val alerter = AlertDialog.Builder(activity)
                alerter.setMessage("定位成功：\n$loc")
                alerter.create().show()
            }

            override fun onError(timestamp: Int, config: LocationConfig?, errorCode: Int, info: String) {
                val alerter = AlertDialog.Builder(activity)
                alerter.setMessage("${activity.lbsSdkName}定位失败：\nmapKey = ${activity.lbsApiKey}\nerrorCode = $errorCode\n$info")
                alerter.create().show()
            }
        })
    }

    /**
     * Registers the app id with the WeChat API, then sends a fixed text message to the timeline
     * scene. The clicked label text becomes the message description.
     */
    private fun shareToWechat(activity: PrivateEnvCheckActivity, text: String) {
        val appId = "YOUR_WECHAT_APP_ID"
        val wxApi = WXAPIFactory.createWXAPI(activity.applicationContext, appId)
        wxApi.registerApp(appId)

        val textObj = WXTextObject()
        textObj.text = "十八新娘八十郎，苍苍白发对红妆。鸳鸯被里成双夜，一树梨花压海棠。"

        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = text

        val req = SendMessageToWX.Req()
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        wxApi.sendReq(req)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun syncPersons(activity: PrivateEnvCheckActivity, text: String) {
        val req = PersonSyncRequest(PersonSyncListener(activity))
        NetworkManager.getInstance().send(req)
    }

    /**
     * Runs on the background thread started by downloadFile, so both console updates go through
     * runOnUiThread. It builds the download URL from fileId and issues a GET with 10 second
     * connect and read timeouts. It records fileUrl and responseCode in jsonObj, plus the body's
     * byte count only for HTTP 200. Any exception adds its message under "exception" and shows the
     * partial object instead, and the connection is disconnected in every case.
     */
    private fun checkFileUrl(activity: PrivateEnvCheckActivity, jsonObj: JSONObject) {
        var httpConnection: HttpURLConnection? = null

        try {
            val fileUrl = YzjRemoteUrlAssembler.getDownloadUrl(activity.fileId, YzjRemoteUrlAssembler.DownloadType.NONE, null)
            val url = URL(fileUrl)

            with(jsonObj) {
                put("fileUrl", fileUrl) }

            httpConnection = url.openConnection() as HttpURLConnection
            httpConnection.requestMethod = "GET"
            httpConnection.doOutput = false
            httpConnection.doInput = true

            httpConnection.connectTimeout = 10 * 1000
            httpConnection.readTimeout = 10 * 1000

            httpConnection.connect()

            val repCode = httpConnection.responseCode;
            jsonObj.put("responseCode", repCode)

            if (repCode == HttpURLConnection.HTTP_OK) {
                // Reads the whole body into memory just to count its bytes.
                jsonObj.put("responseLength", StreamUtils.toByteArray(httpConnection.inputStream).size)
            }

            activity.runOnUiThread { showConsoleJson(activity, jsonObj) }
        } catch (e: Exception) {
            try {
                jsonObj.put("exception", e.message)
            } catch (jsonException: JSONException) {
                jsonException.printStackTrace()
            }
            activity.runOnUiThread { showConsoleError(activity, jsonObj) }
        } finally {
            httpConnection?.disconnect()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun pickMedia(activity: PrivateEnvCheckActivity, text: String) {
        GalleryBuilder.create(activity)
                .setMaxCount(1)
                .setEnableCapture(true)
                .setShowMode(0)
                .startForResult(10)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun downloadFile(activity: PrivateEnvCheckActivity, text: String) {
        // Download needs a fileId from an earlier successful upload. Without one it shows a toast
        // and returns before any thread starts.
        if (TextUtils.isEmpty(activity.fileId)) {
            Toast.makeText(activity, "请先上传成功文件！", Toast.LENGTH_SHORT).show()
            return
        }

        val jsonObj = JSONObject()
        Thread(Runnable { checkFileUrl(activity, jsonObj) }).start()
    }

    /**
     * Reads a string from this package's manifest metadata. It returns "" if the lookup throws,
     * for example when the app has no metadata bundle. It returns null if the bundle exists but
     * lacks the key.
     */
    private fun getMetaDataString(key: String): String? {
        var value: String? = ""
        try {
            val applicationInfo: ApplicationInfo
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            value = applicationInfo.metaData.getString(key)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    @Suppress("UNUSED_PARAMETER")
    private fun showUserAvatar(activity: PrivateEnvCheckActivity, text: String) {
        // 头像地址
        val photoUrl = Me.get().photoUrl

        // 显示头像
        val jsonObj = JSONObject()
        try {
            jsonObj.put("url", photoUrl)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        activity.jsonConsole.bindJson(jsonObj)

        Glide.with(activity)
                .load(photoUrl)
                .asBitmap()
                .into(activity.resultImage)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun showGroupAvatar(activity: PrivateEnvCheckActivity, text: String) {
        val group = XTMessageDataHelper.loadGroupsHasLimit(false, 10, null, false).getOrNull(0) as Group?
        val photoUrl = group?.headerUrl
        if (group == null || TextUtils.isEmpty(photoUrl)) {
            return
        }

        // 显示头像
        val jsonObj = JSONObject()
        try {
            jsonObj.put("url", photoUrl)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        activity.jsonConsole.bindJson(jsonObj)
        Glide.with(activity)
                .load(photoUrl)
                .asBitmap()
                .into(activity.resultImage)
    }

    private fun showConsoleJson(activity: PrivateEnvCheckActivity, jsonObj: JSONObject) {
        activity.jsonConsole.bindJson(jsonObj)
    }

    /**
     * Same body as showConsoleJson. checkFileUrl calls this one on its exception path and the
     * other on its normal path.
     */
    private fun showConsoleError(activity: PrivateEnvCheckActivity, jsonObj: JSONObject) {
        activity.jsonConsole.bindJson(jsonObj)
    }

    /**
     * Posts the open token as a raw JSON body to the changed-address contacts endpoint. It turns
     * the line-oriented response into a single JSONObject for display.
     */
    class PersonSyncRequest(listener: Response.ResponseCallback<JSONObject>) :
            PureJSONRequest<JSONObject>(UrlUtils.buildUrl("openaccess/contacts/getChangedAddress"), listener) {

        override fun parse(result: String): JSONObject? {
            return null
        }

        /**
         * Adds an app key and the signature from EnvConfig on top of the headers the base class
         * supplies.
         */
        override fun getHeaders(): MutableMap<String, String> {
            val map = super.getHeaders()
            map["appkey"] = "YOUR_APP_KEY"
            map["signature"] = EnvConfig.headerSignature()
            return map
        }

        /**
         * The body is a one-field JSON object holding the current account's open token. The token
         * is read at send time, not at construction.
         */
        override fun getPureJSON(): String {
            val token = EmpAccountManager.getInstance().openToken
            val json = JSONObject()
            json.put("token", token)
            return json.toString()
        }

        override fun parseNetworkResponse(response: RawResponse): Response<JSONObject> {
            val jsonObj = JSONObject()
            val jsonArr = JSONArray()
            var ins: InputStream? = null
            return try {
                ins = response.getInputStream()
                jsonObj.put("url", url)
                jsonObj.put("注意", "只输出前二十条人员数据")
                var nLine = -1
                // 第一行是人员总数，其后每行一条人员数据
                BufferedReader(InputStreamReader(ins)).lineSequence().forEach { line ->
                    nLine++
                    when {
                        0 == nLine -> jsonObj.put("人员总数", JSONObject(line))
                        nLine <= 20 -> jsonArr.put(JSONObject(line))
                    }

                }
                jsonObj.put("persons", jsonArr)
                return Response.success(jsonObj)
            } catch (e: Exception) {
                Response.error(NetworkException(e))
            } finally {
                IOUtils.closeQuietly(ins)
            }
        }
    }

    /**
     * Shows the success object as is, or a small object holding the failure message, in the
     * activity's JSON console.
     */
    class PersonSyncListener(private val activity: PrivateEnvCheckActivity) :
            Response.ResponseCallback<JSONObject>() {

        override fun onFail(exception: NetworkException) {
            val jsonObj = JSONObject()
            try {
                jsonObj.put("error", exception.message)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            activity.jsonConsole.bindJson(jsonObj)
        }

        override fun onSuccess(response: JSONObject) {
            activity.jsonConsole.bindJson(response)
        }
    }

    /**
     * Handles only the gallery result from pickMedia (code 10 with RESULT_OK) and uploads the
     * first picked file. On success, the first returned file's id becomes fileId, which enables
     * downloadFile. An empty list is reported as a failure.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode && 10 == requestCode) {
            val jsonObj = JSONObject()
            val mediaData = data!!.extras!!["EXTRA_MEDIA_PICK_DATA"] as List<BMediaFile>
            val sendShareLocalFileRequest = SendShareLocalFileRequest(object : Response.ResponseCallback<List<KdFileInfo>>() {
                override fun onSuccess(response: List<KdFileInfo>) {
                    val isEmpty = CollectionUtils2.isEmpty(response)
                    try {
                        if (!isEmpty) {
                            fileId = response[0].fileId
                            jsonObj.put("uploadResult", "成功，fileId = ${fileId!!}")
                        } else {
                            jsonObj.put("uploadResult", "失败！")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    jsonConsole.bindJson(jsonObj)
                }

                override fun onFail(exception: NetworkException) {
                    val errorJson = JSONObject()
                    try {
                        errorJson.put("error", exception.message)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    jsonConsole.bindJson(errorJson)
                }
            }, null)
            val list = ArrayList<String>()
            list.add(mediaData[0].path)
            sendShareLocalFileRequest.setOpenFile(true)
            sendShareLocalFileRequest.setFilePaths(list)
            NetworkManager.getInstance().send(sendShareLocalFileRequest)
            // The request URL goes into the same jsonObj that onSuccess later binds. The console
            // shows it next to the upload result when the callback runs after this put.
            try {
                jsonObj.put("url", sendShareLocalFileRequest.url)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Each section follows the same layout: a heading, the text spanStyleChecklist searches for,
     * then a blank line. Here "微信分享检测" becomes the share link.
     */
    private fun showWechatShare() {
        checkListView.append("【微信分享】：")
        checkListView.append("YOUR_WECHAT_APP_ID")
        checkListView.append("，微信分享检测")
        checkListView.append("\n")

        checkListView.append("\n")
    }

    private fun showPersonSync() {
        checkListView.append("【人员同步】：")
        // "全量检测" is the exact label spanStyleChecklist turns into the person sync link.
        checkListView.append("全量检测")
        checkListView.append("\n")

        checkListView.append("\n")
    }

    private fun showFileService() {
        checkListView.append("【文件服务】：")
        // Each of these four words is located separately by spanStyleChecklist and becomes its own
        // link.
        checkListView.append("上传，下载，人员头像，群组头像")
        checkListView.append("\n")

        checkListView.append("\n")
    }

    /**
     * Maps LocationLog's type to an SDK name and a manifest key. Type 1 reads
     * com.amap.api.v2.apikey, type 2 reads com.baidu.lbsapi.API_KEY, and any other value leaves
     * both fields at their empty defaults. "定位检测" appended below becomes the location link.
     */
    private fun showLocationSdk() {
        val type = LocationLog.getLocationType()
        if (1 == type) {
            lbsSdkName = "高德"
            lbsApiKey = getMetaDataString("com.amap.api.v2.apikey")
        }
        else if (2 == type) {
            lbsSdkName = "百度"
            lbsApiKey = getMetaDataString("com.baidu.lbsapi.API_KEY")
        }
        checkListView.append("【当前定位 sdk】：")
        checkListView.append(lbsSdkName)
        checkListView.append("，定位检测")
        checkListView.append("\n")

        checkListView.append("\n")
    }

    private fun showGroupUpdateTime() {
        // Shows the cached last group fetch time stored for the current user id.
        val groupUpdateTime = Cache.getGroupLastFetchTime(EmpAccount.getInstance().currentUserId)
        checkListView.append("【群组 updateTime】：")
        checkListView.append(groupUpdateTime)
        checkListView.append("\n")

        checkListView.append("\n")
    }

    /**
     * Reports the registration flag from PushRegistrar and appends the Xiaomi receiver's error
     * text only when it is non-empty.
     */
    private fun showPushRegistration() {
        checkListView.append("【推送注册】：")
        val registered = PushRegistrar.registered
        checkListView.append(if (registered) "成功" else "失败")
        if (!TextUtils.isEmpty(XiaoMiMessageReceiver.registerError)) {
            checkListView.append("，小米推送SDK报错：${XiaoMiMessageReceiver.registerError}")
        }
        checkListView.append("\n")

        checkListView.append("【推送降级方案】：")
        // Xiaomi is checked before Huawei, and any other device reports "无".
        val degrade = when {
            DeviceUtils.isXiaomi() -> "小米"
            DeviceUtils.isHuawei() -> "华为"
            else -> "无"
        }
        checkListView.append(degrade)
        checkListView.append("\n")

        checkListView.append("\n")
    }

    private fun showMarsConnection() {
        checkListView.append("【mars 长连接】：")
        // sessionId counts as connected only when it parses to a number above zero. A non-numeric
        // or missing id throws and falls back to "未连接".
        val sId = MarsServiceProxy.getInstance().sessionId
        try {
            checkListView.append(if (sId.toLong() > 0) "已连接" else "未连接")
        } catch (e: Exception) {
            checkListView.append("未连接")
        }
        checkListView.append("\n")

        checkListView.append("\n")
    }

    /**
     * Gathers the app name, the package name, the signing certificate digests in MD5, SHA1 and
     * SHA256, the host URL and the mars settings. It assigns them as the whole text of
     * checkListView, which discards anything appended earlier.
     */
    private fun showAppInfo() {
        val imConfig = ImConfig()

        // 应用名称
        val appName = getString(io.agora.rtc.R.string.app_name)

        // 应用包名
        val pkgName = packageName

        // 证书签名
        val certificateSign = AppSignature.md5()
        val certificateSignSha1 = AppSignature.sha1()
        val certificateSignSha256 = AppSignature.sha256()

        // host_url
        val hostUrl = AppConfig.host

        // The mars host and both ports shown here are literals in this method, while the public
        // key comes from ImConfig.
        val marsHost = "m.im-server.example"
        val marsLongPort = 20080
        val marsShortPort = 20443
        val marsPublicKey = imConfig.marsPublicKey()

        val localTextInfo = StringBuilder()
        //应用名称
        localTextInfo.append("【应用名称】：$appName\n\n")
                //应用包名
                .append("【应用包名】：$pkgName\n\n")
                //证书签名
                .append("【证书签名】：\n   << MD5\n$certificateSign\n   << SHA1\n$certificateSignSha1\n   << SHA256\n$certificateSignSha256\n\n")
                //host_url
                .append("【host_url】：$hostUrl\n\n")
                //mars_host
                .append("【mars_host】：$marsHost\n\n")
                //mars_long_port
                .append("【mars_long_port】：$marsLongPort\n\n")
                //mars_short_port
                .append("【mars_short_port】：$marsShortPort\n\n")
                //mars_public_key
                .append("【mars_public_key】：$marsPublicKey\n\n")

        val reportInfo: String = localTextInfo.toString()
        checkListView.text = reportInfo
    }

    /**
     * The !! makes a missing view id fail here, before any show method touches the lateinit views.
     */
    private fun initViews() {
        checkListView = findViewById<TextView>(R.id.tv_private_check_list)!!
        jsonConsole = findViewById<JsonRecyclerView>(R.id.rv_json_console)!!
        resultImage = findViewById<ImageView>(R.id.iv_img_result)!!
    }

    /**
     * Hides the title bar's right button, sets the title, and makes the left button finish the
     * activity through closeOnClick.
     */
    override fun onPreCreateLayout() {
        super.onPreCreateLayout()
        titleBar.setRightBtnStatus(View.INVISIBLE)
        titleBar.setTopTitle(ResourceUtils.getString(R.string.about_findbugs_tv_private_check_text))
        titleBar.setTopLeftClickListener { view -> closeOnClick(this, view) }
    }
}
