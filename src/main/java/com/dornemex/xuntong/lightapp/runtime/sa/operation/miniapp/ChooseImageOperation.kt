/*
 * Lets a mini app pick images from the camera or the gallery and answers with local copies of
 * those files. handle reads count, sizeType and sourceType into fields, then on the UI thread
 * either shows a camera/album dialog or starts the camera or gallery directly. Each launch uses a
 * request code, and onActivityResult sends that code to a handler that crops, compresses or copies
 * the result. Camera results depend on the file field that launchCamera sets before the photo is
 * taken. Copies run through RxThreads.subscribeAsync, and every path ends in sendFileResult or
 * response.failSilently.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.jgxxjs.yzj.R
import com.melvenix.android.domain.ImageUrl
import com.melvenix.android.util.ImageCaptureUtil
import com.melvenix.android.util.ResourceUtils
import com.melvenix.android.util.StringUtils2
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener
import com.dornemex.xuntong.lightapp.runtime.sa.operation.RequestCodes
import org.apache.commons.io.FilenameUtils
import org.apache.commons.io.FileUtils
import com.galvonex.filemanager.icon.FileManagerUtils
import com.galvonex.mediapicker.bean.BMediaFile
import com.galvonex.mediapicker.builder.GalleryBuilder
import com.galvonex.mediapicker.capture.CaptureHelper
import com.galvonex.utils.MediaFileUtils
import com.galvonex.utils.PathUtils
import com.galvonex.utils.RxThreads
import io.reactivex.ObservableEmitter
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * 从相册选择图片或拍照
 */
class ChooseImageOperation(activity: Activity, vararg args: Any) : BaseMiniAppOperation(activity, *args), ActivityResultListener {

    /**
     * Nothing in this class sets this to true, so each isEditable check below takes its false
     * branch.
     */
    private var isEditable = false
    /**
     * Only handle sets this, and only to true, when count is above 1. It decides between the
     * multi-select gallery and the single-image picker.
     */
    private var multiSelect = false
    /**
     * 创建拍照文件：统一命名
     */
    private var file: File? = null
    /**
     * Defaults to 9 and is also passed to the gallery as its limit when multi-select is used.
     */
    private var maxSelectCount = 9
    /**
     * Controls whether multi-select picks are copied as they are or compressed first. It is
     * overwritten only when sizeType lists "original" or "compressed".
     */
    private var showOrigin = true
    /**
     * allowAlbum and allowCamera both start true and are cleared only when a non-empty sourceType
     * is given.
     */
    private var allowAlbum = true
    private var allowCamera = true

    override fun handle(req: BridgeRequest, resp: JsResponse) {
        resp.setPending(true)
        super.handle(req, resp)
        val reqParams = req.params
        if (reqParams != null) {

            // A count of 3 gives a gallery limit of 3. A count of 1, 0 or a negative number leaves
            // multiSelect unchanged.
            maxSelectCount = reqParams.optInt("count", 9)

            val sizeType = reqParams.optJSONArray("sizeType")
            // Entries are read in order, so the last recognised value wins:
            // ["original","compressed"] leaves showOrigin false. Unknown strings are ignored.
            if (sizeType != null && sizeType.length() > 0) {//size type原图or压缩图
                sizeType.let {
                    (0 until it.length())
                }.forEach {
                    run lit@{
                        val optString = sizeType.optString(it)
                        when {
                            optString == "original" -> showOrigin = true
                            optString == "compressed" -> showOrigin = false
                        }
                    }
                }
            }

            val sourceType = reqParams.optJSONArray("sourceType")

            // A non-empty list first clears both sources, then turns on each one it names.
            // ["camera"] therefore gives camera only.
            if (sourceType != null && sourceType.length() > 0) {
                allowAlbum = false
                allowCamera = false
                sourceType.let {
                    (0 until it.length())
                }.forEach {
                    run lit@{
                        val optString = sourceType.optString(it)
                        when {
                            optString == "album" -> allowAlbum = true
                            optString == "camera" -> allowCamera = true
                        }
                    }
                }
            }

        }

        if (maxSelectCount > 1) {
            multiSelect = true
        }
        runOnUiThread {
            showSourceOrPicker()
        }

    }

    /**
     * 当允许相册和照片都操作的时候使用弹窗
     * 根据maxSelectCount 判断是否允许多选
     */
    private fun showSourceOrPicker() {
        //展示弹窗或者直接跳转picker
        if (allowAlbum && allowCamera) {
            // Because isEditable is false, the dialog always gets REQUEST_CHOOSE_SOURCE here.
            showSourceDialog(if (isEditable) 0 else REQUEST_CHOOSE_SOURCE)
            return
        }

        if (allowCamera) {//仅拍照
            // With isEditable false this launches with REQUEST_CAMERA_EDIT, whose result goes to
            // handleCameraResult and is not cropped.
            launchCamera(if (isEditable) REQUEST_CAMERA else REQUEST_CAMERA_EDIT)
            return
        }
        //禁止拍照情况下执行如下步骤
        if (allowAlbum) {
            if (multiSelect) {//多选
                GalleryBuilder.create(mActivity).setMaxCount(maxSelectCount)
                        .setShowOrigin(showOrigin)
                        .setFromJs(true).startForResult(RequestCodes.MEDIA_PICK_MULTI)
                return
            }

            // With isEditable false the single pick returns under REQUEST_ALBUM_MULTI, so
            // handleAlbumUrl processes it.
            GalleryBuilder.create(mActivity)
                    .setSingleType(true)
                    .setShowMode(0)
                    .setFromJs(true)
                    .startForResult(if (isEditable) REQUEST_ALBUM_SINGLE else REQUEST_ALBUM_MULTI)
            return
        }

        // Reached when a sourceType array named neither "album" nor "camera", so the user still
        // gets the dialog.
        showSourceDialog(if (isEditable) 0 else REQUEST_CHOOSE_SOURCE)

    }

    /**
     * 选择图片来源之后处理
     */
    private fun handleSourceChoice(requestCode: Int, dialog: DialogInterface, which: Int) {
        // which is the index into the items array built in showSourceDialog: 0 is the camera entry
        // and 1 is the picture entry.
        when (which) {
            0 -> {//拍照
                launchCamera(if (requestCode == REQUEST_CHOOSE_SOURCE) REQUEST_CAMERA_EDIT else REQUEST_CAMERA)

            }
            1 -> {//相册
                if (multiSelect) {//多选
                    GalleryBuilder.create(mActivity).setMaxCount(maxSelectCount)
                            .setFromJs(true)
                            .startForResult(RequestCodes.MEDIA_PICK_MULTI)
                    return
                }

                // This path, like the multi-select branch above, does not call setShowOrigin. From
                // REQUEST_CHOOSE_SOURCE the result comes back as REQUEST_ALBUM_MULTI.
                GalleryBuilder.create(mActivity).setSingleType(true)
                        .setFromJs(true)
                        .startForResult(if (requestCode == REQUEST_CHOOSE_SOURCE) REQUEST_ALBUM_MULTI else REQUEST_ALBUM_SINGLE)
            }
            else -> {
            }
        }
    }

    /**
     * 点击外部，取消 拍照或相册选择器
     */
    private fun handleDialogCancel(dialog: DialogInterface) {
        // Dismissing the dialog without choosing answers with a failure, so the pending request
        // still gets a reply.
        response.failSilently(ResourceUtils.getString(R.string.js_bridge_1))
    }

    /**
     * The camera-edit, photo-filter, crop and multi-pick branches fall through to the final false.
     * Only the camera, album-multi and album-single branches return their handler's value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {

        when {
            requestCode == REQUEST_CAMERA_EDIT ->
                handleCameraResult(resultCode, data)
            requestCode == REQUEST_CAMERA -> //拍照之后
                return handleCameraCapture(resultCode, data)
            requestCode == REQUEST_ALBUM_MULTI -> //从相册选择照片
                return handleAlbumUrl(resultCode, data)
            requestCode == REQUEST_ALBUM_SINGLE -> //从相册选择照片
                return handleSingleAlbumPick(resultCode, data)
            requestCode == REQUEST_PHOTO_FILTER -> handlePhotoFilterResult(resultCode, data)
            requestCode == REQUEST_IMAGE_CROP ->//品质图片裁切回调
                handleCropResult(resultCode, data)
            requestCode == RequestCodes.MEDIA_PICK_MULTI -> {//从相册选择照片
                handleMultiPick(resultCode, data)
            }
        }
        return false
    }

    /**
     * 多张图片选择
     */
    private fun handleMultiPick(resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK, cancel included, answers with an empty failure.
        if (resultCode != Activity.RESULT_OK) {
            response.failSilently("")
            return
        }
        val picData = ArrayList<String>()
        // The picker's own original flag shadows the field here and decides whether
        // copyUrlsToCache compresses.
        val showOrigin = data!!.getBooleanExtra("EXTRA_OPEN_ORIGIN", false)
        val bmediaList = ResourceUtils.cast<List<BMediaFile>>(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"))
        if (!ResourceUtils.isEmpty(bmediaList)) {
            for (bfile in bmediaList) {
                val path = bfile.path
                picData.add(path)
            }
        }

        // copyUrlsToCache emits the list of copies, and emitFileList sends them. A failed copy has
        // already answered, so nothing is sent.
        RxThreads.subscribeAsync({ e -> copyUrlsToCache(picData, showOrigin, e) }, { t -> emitFileList(t) })
    }

    /**
     * 处理单张图片
     */
    private fun handleSingleAlbumPick(resultCode: Int, data: Intent?): Boolean {
        if (resultCode != Activity.RESULT_OK) {
            response.failSilently("")
            return false
        }
        var bkFile: File? = null
        // Only the first picked item is used. If its file exists it goes to the crop screen, and
        // the reply comes later from handleCropResult.
        val list = ResourceUtils.cast<List<BMediaFile>>(data!!.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"))
        if (!ResourceUtils.isEmpty(list)) {
            val item = list[0]
            bkFile = File(item.path)
        }
        if (bkFile != null && bkFile.exists()) {//进入品质抠图页面进行编辑
            CaptureHelper.startCrop(mActivity, bkFile.absolutePath, buildTempFilePath(), REQUEST_IMAGE_CROP)
        }
        return true
    }

    /**
     * 构建新的裁剪图片的路径-拍照或者相册
     */
    private fun buildTempFilePath(): String {
        // Crop output is written into the cache dir for appId under a newly built image name.
        val bsDir = PathUtils.getCacheDir(appId)
        val name = FileManagerUtils.toImageFileName(MediaFileUtils.buildImageName(null))
        return File(bsDir, name).absolutePath
    }

    private fun handleAlbumUrl(resultCode: Int, data: Intent?): Boolean {
        if (resultCode != Activity.RESULT_OK) {
            response.failSilently("")
            return false
        }
        var doneUrl: String? = null
        // Only the first item's path is used. An empty list or path ends in the failure below.
        val list = ResourceUtils.cast<List<BMediaFile>>(data!!.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"))
        if (!ResourceUtils.isEmpty(list)) {
            val item = list[0]
            doneUrl = item.path
        }
        if (StringUtils2.isNotEmpty(doneUrl)) {

            // The copy runs asynchronously, and emitCroppedFile sends the emitted file as a
            // one-element result.
            RxThreads.subscribeAsync({ e -> copyUrlToCache(doneUrl, e) }, { t -> emitCroppedFile(t) })
            return false
        }

        response.failSilently("")
        return false
    }

    /**
     * 拍照完成之后，裁剪图片
     */
    private fun handleCameraCapture(resultCode: Int, data: Intent?): Boolean {
        // The photo is indexed by the media scanner and then cropped. The crop result comes back
        // as REQUEST_IMAGE_CROP.
        if (resultCode == Activity.RESULT_OK && file != null) {
            refreshMediaFile(file)
            CaptureHelper.startCrop(mActivity, file!!.absolutePath, buildTempFilePath(), REQUEST_IMAGE_CROP)
            return true
        }
        return false
    }

    /**
     * 通知媒体扫描
     */
    private fun refreshMediaFile(file: File?) {
        if (file == null) {
            return
        }
        FileManagerUtils.scanMediaFile(file.absolutePath, null, null)
    }

    private fun launchCamera(requestCode: Int) {
        // file must be set before takePhoto, because the camera result handlers read this field
        // and not the intent.
        file = createImageFile()
        ImageCaptureUtil.takePhoto(mActivity, requestCode, file!!)
    }

    /**
     * 拍照之后的处理
     */
    private fun handleCameraResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            response.failSilently("")
            return
        }
        refreshMediaFile(file)

        if (file != null) {

            // copyFileToCache compresses and copies file, and emitSingleFile answers with the
            // copy.
            RxThreads.subscribeAsync({ e -> copyFileToCache(e) }, { t -> emitSingleFile(t) })
        } else {
            response.failSilently("")
        }
    }

    /**
     * 缓存完成之后通知结果文件
     */
    private fun emitSingleFile(cacheFile: File) {
        sendFileResult(listOf(cacheFile))
    }

    /**
     * 发送多个文件到H5
     */
    private fun emitFileList(files: List<File>) {
        sendFileResult(files)
    }

    /**
     * 将单个文件拷贝到缓存文件夹
     */
    private fun copyFileToCache(e: ObservableEmitter<File>) {
        val cacheTempDir = PathUtils.getCacheTempDir(appId)
        val cacheBsDir = PathUtils.getCacheDir(appId)

        // saveCompressWebImageFile writes a compressed version into the temp dir and returns its
        // path. The copy in cacheBsDir keeps that file name.
        val filePath = FileManagerUtils.saveCompressWebImageFile(file!!.absolutePath, cacheTempDir)
        val fromFile = File(filePath)

        val name = FilenameUtils.getName(filePath)
        val toFile = File(cacheBsDir, name)
        try {
            FileUtils.copyFile(fromFile, toFile)
        } catch (exception: Exception) {
            // A failed copy answers with a failure and nothing is emitted.
            response.failSilently(exception.message)
            return
        }
        e.onNext(toFile)
        e.onComplete()
    }

    private fun copyUrlToCache(doneUrl: String?, e: ObservableEmitter<File>) {
        val cacheTempDir = PathUtils.getCacheTempDir(appId)
        val cacheBsDir = PathUtils.getCacheDir(appId)

        val filePath = FileManagerUtils.saveCompressWebImageFile(doneUrl, cacheTempDir)
        val fromFile = File(filePath)

        //必须重新命名或者采集新的地址
        val name = FilenameUtils.getName(filePath)
        val toFile = File(cacheBsDir, name)

        try {
            FileUtils.copyFile(fromFile, toFile)
        } catch (exception: Exception) {
            response.failSilently(exception.message)
            return
        }

        // The callback receives fromFile, the compressed file in the temp dir, after the copy into
        // cacheBsDir has succeeded.
        e.onNext(fromFile)
        e.onComplete()
    }

    /**
     * Cache dirs are looked up on each pass; the first failed copy answers with a failure and no
     * list is returned.
     */
    private fun copyUrlsToCache(urls: List<String>, showOrigin: Boolean, e: ObservableEmitter<List<File>>) {
        // For three URLs where the second copy throws, one failure is sent and the first copy is
        // never reported.
        val toList = ArrayList<File>()
        for (url in urls) {

            var anUrl = url
            val cacheTempDir = PathUtils.getCacheTempDir(appId)
            val cacheBsDir = PathUtils.getCacheDir(appId)

            // When showOrigin is false, each path is replaced by its compressed temp copy before
            // copying. Otherwise the original file is copied.
            if (!showOrigin) {//非原图
                anUrl = FileManagerUtils.saveCompressWebImageFile(anUrl, cacheTempDir)
            }
            val fromFile = File(anUrl)

            //必须重新命名或者采集新的地址
            val name = FilenameUtils.getName(anUrl)
            val toFile = File(cacheBsDir, name)

            try {
                FileUtils.copyFile(fromFile, toFile)
            } catch (exception: Exception) {
                response.failSilently(exception.message)
                return
            }

            toList.add(toFile)
        }

        e.onNext(toList)
        e.onComplete()
    }

    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault()).format(Date(System.currentTimeMillis()))
        val bsDir = PathUtils.getCacheDir(appId)
        var i = 0
        var img = File(bsDir, timeStamp + "_" + i + ".jpg")
        // Tries suffixes _0, _1 and so on, and returns the first name that does not exist yet.
        // Once i reaches 99 that name is returned without another check.
        while (img!!.exists() && i < 99) {
            i++
            img = File(bsDir, timeStamp + "_" + i + ".jpg")

        }
        return img
    }

    /**
     * 发送结果到H5页面
     */
    private fun sendFileResult(files: List<File>?) {
        // A null or empty list answers with a failure, so callers do not need to check for an
        // empty result.
        if (files == null || files.isEmpty()) {
            response.failSilently("")
            return
        }
        val result = JSONObject()
        val localIds = JSONArray()
        val tempFiles = JSONArray()
        for (file in files) {
            // Each id is the file's name. tempFilePaths and tempFiles are built in the same order,
            // so index n in both refers to the same file.
            localIds.put("yzjLocalResource://img?id=${FilenameUtils.getName(file.absolutePath)}")

            val fileObject = JSONObject()
            fileObject.put("size", file.length())
            fileObject.put("name", file.name)
            fileObject.put("path", file.absolutePath)
            tempFiles.put(fileObject)
        }
        result.put("tempFilePaths", localIds)
        result.put("tempFiles", tempFiles)
        response.respond(result)

    }

    /**
     * 处理图片编辑结果处理
     */
    private fun handleCropResult(resultCode: Int, data: Intent?) {
        // A reply is sent only when the result is OK, has an IMAGE_URI with a path, and has an
        // IMAGE_SAVE_PATH that points to an existing file. Anything else answers with a failure.
        if (resultCode == Activity.RESULT_OK) {
            val imageUri = data!!.getParcelableExtra<Uri>("IMAGE_URI")
            if (imageUri != null && !TextUtils.isEmpty(imageUri.path)) {
                if (data.hasExtra("IMAGE_SAVE_PATH") && !TextUtils.isEmpty(data.getStringExtra("IMAGE_SAVE_PATH"))) {
                    val path = data.getStringExtra("IMAGE_SAVE_PATH")

                    val cacheFile = File(path!!)
                    if (cacheFile.exists()) {
                        emitCroppedFile(cacheFile)
                        return
                    }

                }
            }
        }
        response.failSilently("")
    }

    /**
     * 处理选择单张图片
     */
    private fun emitCroppedFile(result: File) {
        sendFileResult(listOf(result))
    }

    /**
     * 展示 相机or相册选择弹窗
     */
    private fun showSourceDialog(requestCode: Int) {
        // The order of the items must match the indices handled in handleSourceChoice. Cancelling
        // the dialog goes to handleDialogCancel.
        val builder = AlertDialog.Builder(mActivity)
        builder.setOnCancelListener { dialog -> handleDialogCancel(dialog) }
        val items = arrayOf<CharSequence>(ResourceUtils.getString(R.string.multexpression_item_camera), ResourceUtils.getString(R.string.contact_choose_picture))
        builder.setTitle(ResourceUtils.getString(R.string.ext_173))
                .setItems(items) { dialog, which -> handleSourceChoice(requestCode, dialog, which) }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * 处理滤镜图片
     */
    private fun handlePhotoFilterResult(resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        // Only the first ImageUrl's thumbUrl is sent. An empty thumbUrl answers with a failure.
        val result = data!!.getSerializableExtra("sl")
        val imageUrlList = ResourceUtils.cast<ArrayList<ImageUrl>>(result)
        if (imageUrlList.size > 0) {
            val filePath = imageUrlList[0].thumbUrl
            var res: File? = null
            if (StringUtils2.isNotEmpty(filePath)) {
                res = File(filePath)
            }
            if (res != null) {
                sendFileResult(listOf<File>(res))
            } else {
                response.failSilently("")
            }
        }

    }

    companion object {
        /**
         * Each code is the matching RequestCodes value plus 200. The multi-select gallery uses
         * RequestCodes.MEDIA_PICK_MULTI without that offset.
         */
        private val REQUEST_CHOOSE_SOURCE = RequestCodes.CHOOSE_SOURCE + 200
        private val REQUEST_CAMERA = RequestCodes.CAMERA + 200
        private val REQUEST_CAMERA_EDIT = RequestCodes.CAMERA_EDIT + 200
        private val REQUEST_ALBUM_SINGLE = RequestCodes.ALBUM_SINGLE + 200
        private val REQUEST_ALBUM_MULTI = RequestCodes.ALBUM_MULTI + 200
        private val REQUEST_PHOTO_FILTER = RequestCodes.PHOTO_FILTER + 200
        private val REQUEST_IMAGE_CROP = RequestCodes.IMAGE_CROP + 200
    }
}
