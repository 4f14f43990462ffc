/*
 * Sends one local file to an HTTP endpoint for a mini app. handle checks params, url, name and
 * filePath in turn, then that the file exists and lies under an allowed folder. Each failure ends
 * in failSilently before anything is enqueued. It then records the file length in fileSize, which
 * the progress listener reads through total, and enqueues an UploadFileChannelRequest. Progress
 * events and the final result are written into one shared respData object: the listener responds
 * with state "process" on each event, and UploadResponseCallback later completes the same
 * JsResponse.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp

import android.app.Activity
import android.os.Environment
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.melvenix.android.util.StringUtils2
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.request.ChannelResponse
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.request.UploadFileChannelRequest
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response
import com.galvonex.utils.PathUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class UploadFileOperation(activity: Activity?, vararg args: Any) : BaseMiniAppOperation(activity, *args) {

    /**
     * Set in handle before the request is enqueued, so every progress event reports the length of
     * the file being sent.
     */
    private var fileSize = 0L
    val total: Long
        get() = fileSize

    @Throws(JSONException::class)
    override fun handle(req: BridgeRequest, resp: JsResponse) {
        resp.pending = true
        super.handle(req, resp)
        val params = req.params
        if (params == null) {
            resp.failSilently("uploadFile task fail,request param is null!")
            return
        }

        val url = params.optString("url")
        if (TextUtils.isEmpty(url)) {
            resp.failSilently("uploadFile task fail,request url is null!")
            return
        }

        if (!StringUtils2.isHttpUrl(url)) {
            resp.failSilently("uploadFile task fail,illegal http request url!")
            return
        }

        val name = params.optString("name")
        if (TextUtils.isEmpty(name)) {
            resp.failSilently("uploadFile task fail,name is null!")
            return
        }

        val filePath = params.optString("filePath")
        if (TextUtils.isEmpty(filePath)) {
            resp.failSilently("uploadFile task fail,filePath is null!")
            return
        }
        val file = File(filePath)
        if (!file.exists()) {
            resp.failSilently("uploadFile task fail,target file is not exists!")
            return
        }
        if (!isPickedFile(file)) {
            resp.failSilently("uploadFile task fail,target file is not a picked file!")
            return
        }
        fileSize = file.length()
        val reqId = params.optString("id")
        val headerObj = params.optJSONObject("header")
        val formData = params.optJSONObject("formData")
        // Absent headers give an empty map. formData may be null and is passed to setParams as is.
        val header = if (headerObj != null)
            GsonHolder.getNullSerializingGson().fromJson<Map<String, String>>(headerObj.toString(), UploadHeaderMapType().type)
        else mapOf()

        val respData = JSONObject()
        val request = UploadFileChannelRequest(url, UploadResponseCallback(respData, resp)).apply {
            setRequestId(reqId)
            setHeader(header)
            setParams(formData)
            setName(name)
            setFilePaths(listOf(filePath))
            // Each event overwrites state, total and progress in respData. For example, with a
            // 2048-byte file and i = 50 the JS side gets state "process", total 2048, progress 50.
            setProgressListener { i: Int ->
                respData.put("state", "process")
                respData.put("total", total)
                respData.put("progress", i)
                resp.respond(respData)
            }
        }
        NetworkManager.getInstance().enqueue(request)
    }

    /**
     * Only what the mini app's pickers hand out may be sent: chooseImage's copies in the mini app's
     * cache folder, and the files chooseFile picks on shared storage.
     */
    private fun isPickedFile(file: File): Boolean {
        val cacheDir = File(PathUtils.getCacheDir(appId))
        val target = file.canonicalPath
        // The roots and the target are both resolved with canonicalPath, so a path with ".."
        // segments is compared by where it really points. The appended separator means a cache
        // folder /x/app does not admit /x/app2/f, and a root itself never counts as a file under
        // it.
        return listOf(cacheDir.path, Environment.getExternalStorageDirectory().path).any {
            target.startsWith(File(it).canonicalPath + File.separator)
        }
    }

    private class UploadHeaderMapType : TypeToken<Map<String, String>>()

    private class UploadResponseCallback(val respData: JSONObject, val response: JsResponse) : Response.ResponseCallback<ChannelResponse>() {
        fun handleResult(result: ChannelResponse) {
            // The total and progress keys put by the listener stay in this object, so the
            // completed reply carries them beside statusCode and data.
            respData.put("state", "complete")
            respData.put("statusCode", result.statusCode)
            respData.putOpt("data", result.result)
            response.succeed(respData, true)
        }

        override fun onFailure(exception: NetworkException) {
            response.errorCode = exception.errorCode
            response.setSuccess(false)
            response.error = exception.errorMessage
            response.dispatch(true)
        }

        override fun onSuccess(data: ChannelResponse) {
            handleResult(data)
        }
    }
}
