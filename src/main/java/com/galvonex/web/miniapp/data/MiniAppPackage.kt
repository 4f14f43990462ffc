/*
 * Describes one mini app's cached zip package for the current user. init fixes the app id, pid,
 * url and cache directory. prepareAssetsFile or prepareSourceFile then picks the zip, and
 * parseConfig reads its app.json and logo. The parsed MiniAppConfig drives getEntryUrl and
 * resolveRealUrl. isAvailable, isSourceChanged and the md5 check only reflect a package after one
 * of the prepare methods has set sourceFile.
 */
package com.galvonex.web.miniapp.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import com.dornemex.eas.eclite.model.Me
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder
import com.galvonex.common.util.Md5Utils
import com.galvonex.common.util.StreamUtils
import com.galvonex.utils.PathUtils
import com.galvonex.web.core.WebLogHelper
import net.lingala.zip4j.core.ZipFile
import java.io.File
import java.io.InputStream
import java.util.Comparator
import java.util.Locale

/**
 * @Description: 小程序资源包
 */

class MiniAppPackage {
    var appId: String? = null
    private set
    var pid: String? = null
    var url: String? = null
    private set
    var appConfig: MiniAppConfig? = null
    private set
    var cacheDir: File? = null
    private set
    var sourceFile: File? = null
    private set
    /**
     * Set by init to <cache root>/<open_eid>/<appId>, and null until then.
     */
    private var cacheRoot : String? = null
    private var assetsFile : File? = null
    var logo: Bitmap? = null
    private set
    // prePackageId 包含md5
    var prePackageId: String? = null
    private set
    private var prePackageMd5: String? = null
    private var localPackageMd5: String? = null
    private var auth: String? = null

    fun setAuth(auth: String?) {
        this.auth = auth
    }

    /**
     * Must run before either prepare method, because both build their files under cacheRoot.
     */
    fun init(appId: String, pid: String?, url: String) {
        this.appId = appId
        this.pid = pid
        this.url = url
        cacheRoot = PathUtils.getCacheRootPath() + "/" + Me.get().open_eid + "/${appId}"
        cacheDir = File(cacheRoot)
    }

    /**
     * Compares file names only. It returns true when no zip is present, or when the current zip's
     * name differs from comp, e.g. "app1_v2" against a source named "app1_v1".
     */
    fun isSourceChanged(comp: String) : Boolean {
        if (!isAvailable()) return true
        return sourceFile!!.name != comp
    }

    /**
     * Keeps the scheme and authority of url, replaces the path with the config's mobile entry, and
     * sets the query and fragment to empty.
     */
    fun getEntryUrl() : String {
        val built = Uri.parse(url).buildUpon()
        val entryPath = appConfig?.entries?.mobile
        return built.path(entryPath)
            .query("")
            .fragment("")
            .toString()
    }

    /**
     * With an empty path and a mobile entry, url itself is rewritten to that entry and returned.
     * Otherwise routes[path] supplies a "mobile" or "default" target, and locationRules[path] is
     * the fallback. A hit returns url with only its path replaced. With no config, or no match,
     * url is returned as it is.
     */
    fun resolveRealUrl() : String? {
        val oldUri = Uri.parse(url)
        val urlPath = oldUri.path
        WebLogHelper.log("miniapp [${appId}] realUrl() urlPath:$urlPath")
        if (TextUtils.isEmpty(urlPath) && appConfig != null) {
            val entryPath = appConfig?.entries?.mobile
            if (entryPath != null) {
                url = oldUri.buildUpon().path(entryPath).toString()
                WebLogHelper.log("miniapp [${appId}] realUrl() got entryPath:$url")
            }
        } else if (appConfig == null) {
            WebLogHelper.log("miniapp [${appId}] realUrl() appConfig is null!")
            return url
        } else {
            var rulePath : String? = null
            val rule = appConfig?.routes
            if (rule != null) {
                val route = rule[urlPath]
                // When a route holds both keys, "mobile" wins over "default".
                if (route != null && route.containsKey("mobile")) {
                    rulePath = route["mobile"]
                    WebLogHelper.log("miniapp [${appId}] realUrl() routes find mobile rulePath:$rulePath")
                } else if (route != null && route.containsKey("default")) {
                    rulePath = route["default"]
                    WebLogHelper.log("miniapp [${appId}] realUrl() routes find default rulePath:$rulePath")
                }
            }
            // locationRules is consulted only when routes gave nothing for this path.
            if (rulePath == null) {
                val rules = appConfig?.locationRules
                rulePath = rules?.get(urlPath)
                WebLogHelper.log("miniapp [${appId}] realUrl() find locationRules $rulePath")
            }
            if (rulePath != null) {
                WebLogHelper.log("miniapp [${appId}] realUrl() hit rulePath: $rulePath")
                return oldUri.buildUpon().path(rulePath).build().toString()
            }
        }
        WebLogHelper.log("miniapp [${appId}] realUrl() got default:$url")
        return url
    }

    /**
     * Uses the zip named after appId directly under cacheRoot. If that file is missing, the method
     * returns before sourceFile is set or the config is parsed.
     */
    fun prepareAssetsFile(prePackageId: String?) {
        this.prePackageId = prePackageId
        assetsFile = File(cacheRoot, appId)
        if (prePackageId == null) {
            if (!assetsFile!!.exists()) return
            WebLogHelper.log("miniapp [$appId] prepareAssetsFile hit source: $assetsFile")
            sourceFile = assetsFile
        } else {
            // prePackageId must contain an underscore. The part after the first one, up to any
            // next underscore, is the expected md5, e.g. "app1_abc" gives "abc".
            prePackageMd5 = prePackageId.split("_")[1]
            if (!assetsFile!!.exists()) return
            WebLogHelper.log("miniapp [$appId] prepareAssetsFile hit source: $assetsFile")
            sourceFile = assetsFile
            // Lowercased md5 of the local zip, later compared ignoring case.
            localPackageMd5 = Md5Utils.encryptMD5File2String(assetsFile).lowercase(Locale.getDefault())
        }
        parseConfig()
    }

    /**
     * With a pid, the zip is fixed as <appId>_<pid> whether or not it exists yet. Without a pid,
     * the newest <appId>_* file is chosen and all older ones are deleted.
     */
    fun prepareSourceFile() {
        val cacheDir = cacheDir ?: return
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        if (!TextUtils.isEmpty(pid)) {
            sourceFile = File(cacheRoot, "${appId}_$pid")
        } else {
            val array = cacheDir.listFiles()
            if (array.isNotEmpty()) {
                val list: MutableList<File> = ArrayList<File>()
                for (file in array) {
                    if (file.name.startsWith("${appId}_")) {
                        list.add(file)
                    }
                }
                // Sorted newest first, so index 0 is the most recently modified zip.
                val sortList = list.sortedWith(FileModifiedComparator())
                if (sortList.isNotEmpty()) {
                    WebLogHelper.log("miniapp [${appId}] prepareSourceFile sort result: $sortList")
                    for (index in 0 until sortList.size) {
                        when (index) {
                            0 -> {
                                sourceFile = sortList[0]
                                WebLogHelper.log("miniapp [${appId}] prepareSourceFile hit source: ${sortList[0]}")
                            }
                            else -> {
                                if (sortList[index].exists()) {
                                    WebLogHelper.log("miniapp [${appId}] prepareSourceFile clear source: ${sortList[index]}")
                                    sortList[index].delete()
                                }
                            }
                        }
                    }
                }
            }
        }
        parseConfig()
    }

    /**
     * True when either md5 is unknown. Otherwise it is true only when the two differ, ignoring
     * case.
     */
    fun isPrepackageUpdatable() : Boolean {
        WebLogHelper.log("miniapp [${appId}] isPrepackageUpdatable --> prePackageMd5 = $prePackageMd5,localPackageMd5 = $localPackageMd5")
        if (prePackageMd5 == null || localPackageMd5 == null) return true
        return !prePackageMd5.equals(localPackageMd5, true)
    }

    fun isAvailable() = sourceFile?.exists() == true

    /**
     * Reads app.json from the zip into appConfig with Gson, then decodes the logo entry named
     * there. Any exception is logged and keeps whatever was parsed up to that point.
     */
    private fun parseConfig() {
        if (!isAvailable()) return
        val cacheDict = sourceFile
        var inputStream: InputStream? = null
        try {
            val zip = ZipFile(cacheDict)
            val extractConfig = zip.getFileHeader("app.json")
            if (extractConfig == null) {
                WebLogHelper.log("miniapp [${appId}] parseConfig -----> can't find app.json")
                return
            }

            val configV1 = StreamUtils.readString(zip.getInputStream(extractConfig), "utf-8")
            appConfig =
                GsonHolder.getNullSerializingGson().fromJson(configV1, MiniAppConfig::class.java)
            WebLogHelper.log("miniapp [${appId}] parseConfig -----> $appConfig")
            if (TextUtils.isEmpty(appConfig?.logo)) return
            // The config's logo value is used as an entry path inside the zip.
            inputStream = zip.getInputStream(zip.getFileHeader(appConfig?.logo))
            logo = BitmapFactory.decodeStream(inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
            WebLogHelper.log("miniapp [${appId}] parseConfig error: ${e.message}")
        } finally {
            inputStream?.close()
        }
    }

    /**
     * Orders files by lastModified, descending, so newer files come first. Each comparison is
     * logged.
     */
    public class FileModifiedComparator : Comparator<File> {
        override fun compare(p1: File, p2: File): Int {
            WebLogHelper.log("miniapp FileComparator info -- [${p1.name}].lastModified = ${p1.lastModified()},[${p2.name}].lastModified = ${p2.lastModified()}")
            val result = p2.lastModified().compareTo(p1.lastModified())
            WebLogHelper.log("miniapp FileComparator compareResult = $result")
            return result
        }
    }
}
