/*
 * Lets a mini app pick files and returns their details. handle reads the requested count and
 * starts the file picker on the UI thread. The picker's callback then turns each chosen FileBean
 * into a size, name and path entry under tempFiles and sends that as the response.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp

import android.app.Activity
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import com.galvonex.filemanager.FilePicker
import com.galvonex.filemanager.bean.FileBean
import org.json.JSONArray
import org.json.JSONObject

/**
 * Desc: 获取选择的临时文件信息
 */

class TempFilesOperation constructor(
    activity: Activity,
    vararg args: Any
) : BaseMiniAppOperation(activity, *args) {

    private val fileList = mutableListOf<String>()

    private fun pickFiles() {
        FilePicker.pick(mActivity, count) { list ->
            sendFiles(list)
        }
    }


    /**
     * Set by handle before pickFiles reads it. It stays 1 when params are missing or have no
     * count.
     */
    private var count: Int = 1

    private fun sendFiles(data: List<FileBean?>) {

        val json = JSONObject()
        val array = JSONArray()
        // Null entries in the picker result are skipped, so the array can be shorter than the
        // list.
        data.forEach { fileBean ->
            fileBean?.let {
                val bean = JSONObject()
                bean.put("size", it.fileSize)
                bean.put("name", it.fileName)
                bean.put("path", it.filePath)
                array.put(bean)
            }
        }
        json.put("tempFiles", array)
        response.respond(json)
    }

    override fun handle(req: BridgeRequest, resp: JsResponse) {
        resp.pending = true
        super.handle(req, resp)

        req.params?.let {
            count = it.optInt("count", 1)
        }
        // The response is sent only later, from the picker callback in sendFiles.
        runOnUiThread { pickFiles() }

    }
}
