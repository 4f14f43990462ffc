/*
 * Runs file actions for one file: forwarding, sending to a fixed chat, saving to the cloud disk,
 * opening with WPS or another app, sharing and collecting. Most actions first look for a local
 * copy through FileOpener.getExistingLocalPath; when there is none, they record the pending action
 * in opType and start the FileDownloader. After a download, hideLoading updates the download
 * cache, scans and exports the file, posts an EventBus event and then resumes the recorded action
 * on mFileInfo. Files that already carry a server file id skip the download and go straight to
 * forwarding, chat or cloud disk. showLoading must run before onProgress, because only showLoading
 * creates the dialog.
 */
package com.melvenix.android.ui.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.FileUploadHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.legacy.EmptyLegacyModel;
import com.dornemex.eas.eclite.ui.download.FileDownloader;
import com.dornemex.eas.eclite.ui.utils.FileShareUtils;
import com.galvonex.filemanager.helper.DownloadCacheManager;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.filemanager.icon.FileOpener2;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.utils.FileNameUtil2;
import com.galvonex.utils.MediaFileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one pending action at a time: a later action overwrites opType, so a download that
 * finishes after that runs the newer action.
 */
public class WebFilePresenter implements PresenterView, FileDownloader.DownloadListener2 {
    private Activity activity;
    private FileDownloader fileDownloader;
    /**
     * The file given at construction; hideLoading and buildStorageData always use it, not the
     * fileInfo passed to the action method that started the download.
     */
    private KdFileInfo mFileInfo;

    /**
     * Pending action for hideLoading; none, openOther and collection all fall to its final branch,
     * which calls openFileOrOther with false.
     */
    private OpFileType opType = OpFileType.none;
    /**
     * openType saved by handleFileAction for the forward after a download; the default 1 makes
     * openInDocHelper pass true.
     */
    private int forwardOpenType = 1;

    public enum OpFileType {
        none,

        collection, share, openWps, openOther, saveCloudDisk, uploadPC, forward, download
    }

    public WebFilePresenter(Activity activity, KdFileInfo file) {
        this.activity = activity;
        mFileInfo = file;
        fileDownloader = new FileDownloader(this);
    }

    /**
     * Set only by showLoading and read by onProgress, so it is null until the first showLoading.
     */
    private V9LoadingDialog loadingDialog;


    /**
     * 本地没有文件时先下载，否则上传后转发
     */
    private void downloadAndForward(final int openType, final KdFileInfo fileInfo) {
        // A missing local copy only starts the download here; forwarding waits for hideLoading,
        // which calls this method again after the download.
        String localPath = FileOpener.getExistingLocalPath(fileInfo);
        if (StringUtils2.isNullOrEmpty(localPath)) {
            // 本地没有文件，需要先下载
            AnalyticsUtils.traceEvent("filedetail_download");
            fileDownloader.startDownload(fileInfo);

        } else {
            // 直接上传，成功后转发
            FileUploadHelper.uploadLocalFile(localPath, fileInfo.isThirdDemonPreview(), fileInfo.getNoFileIdDownloadUrl(), new FileUploadHelper.UploadResultCallback() {
                @Override
                public void onUploadResultBack(boolean isSucc, KdFileInfo fileInfo,
                                               String errorMsg, boolean isClickCancel) {
                    if (isSucc) {
                        // This fileInfo is the one handed back by the upload callback and shadows
                        // the method parameter, so the forwarded item is the upload's result.
                        openInDocHelper(activity, openType, fileInfo);
                    } else {
                        ToastUtils2.showToast(MelvenixApplication.getContext(),
                                R.string.toast_27);
                    }
                }
            }, true);
        }

    }

    /**
     * Builds and saves the cache record for the downloaded mFileInfo; each call makes a new
     * fileKey from a UUID.
     */
    private YzjStorageData buildStorageData() {
        YzjStorageData data = new YzjStorageData();
        data.downloadTime = NetworkConfig.getInstance().getServerTime();
        data.fileExt = mFileInfo.getFileExt();
        // A third-party preview with a non-empty no-fileId URL is keyed by that URL; any other
        // file, including a preview whose URL is empty, uses the common source.
        if (mFileInfo.isThirdDemonPreview() && !TextUtils.isEmpty(mFileInfo.getNoFileIdDownloadUrl())) {
            data.source = YzjStorageData.generateThirdNoFileIdSource(mFileInfo.getNoFileIdDownloadUrl()) ;
        } else {
            data.source = YzjStorageData.generateCommFileSource(mFileInfo);
        }
        data.fileKey = ResourceUtils.getUUID();
        data.fileName = mFileInfo.getDownloadFileNameCompat();
        data.fileSize = mFileInfo.getFileLength();
        String sourceName = ResourceUtils.getString(R.string.fm_source_name_other);
        // Example: with groupId set and a cached group named Team A, sourceName becomes Team A;
        // with groupId set but no cached group or an empty name, the default stays and the file's
        // own sourceName is not tried; with no groupId, a non-empty file sourceName wins.
        if (!TextUtils.isEmpty(mFileInfo.getGroupId())) {
            Group group = Cache.loadGroup(mFileInfo.getGroupId());
            if (group != null && !TextUtils.isEmpty(group.groupName)) {
                sourceName = group.groupName;
            }
        } else if (!TextUtils.isEmpty(mFileInfo.getSourceName())) {
            sourceName = mFileInfo.getSourceName();
        }
        data.sourceName = sourceName;
        data.displayName = DownloadCacheManager.getUniqueFileName(mFileInfo);
        // Saved before returning, so the record exists before hideLoading scans the file and posts
        // its event.
        DownloadCacheManager.saveData(data);
        return data;
    }

    /**
     * 转发文件
     */
    private void openInDocHelper(final Context context, final int openType, final KdFileInfo fileInfo) {
        // The cast requires context to be an Activity; openType 1 becomes true and any other value
        // false.
        ActivityIntentTools.forwardFile((Activity) context, fileInfo, openType == 1, true);
        AnalyticsUtils.traceEvent("app_dochelper_zf");
    }

    private void showSavePicSuccess(Context context, String filePath) {
        // The resource string is a format whose single slot is filled with the local path.
        ToastUtils2.showMessage(context, String.format(ResourceUtils.getString(R.string.top_text_share_save_pic_success), filePath));
    }

    /**
     * 先下载再转发到聊天
     */
    private void downloadThenSendToChat(KdFileInfo fileInfo) {
        // As in downloadAndForward, a download defers the chat send to the uploadPC branch of
        // hideLoading, which calls this method again.
        String localPath = FileOpener.getExistingLocalPath(fileInfo);
        if (StringUtils2.isNullOrEmpty(localPath)) {
            // 本地没有文件，需要先下载
            AnalyticsUtils.traceEvent("filedetail_download");
            fileDownloader.startDownload(fileInfo);

        } else {
            // 上传文件，成功后发送到聊天
            FileUploadHelper.uploadLocalFile(localPath, fileInfo.isThirdDemonPreview(), fileInfo.getNoFileIdDownloadUrl(), new FileUploadHelper.UploadResultCallback() {
                @Override
                public void onUploadResultBack(boolean isSucc, KdFileInfo fileInfo,
                                               String errorMsg, boolean isClickCancel) {
                    if (isSucc) {
                        sendToChat(activity, fileInfo);
                    } else {
                        ToastUtils2.showToast(MelvenixApplication.getContext(),
                                R.string.toast_27);
                    }
                }
            }, true);
        }

    }

    /**
     * Identical to downloadThenSendToChat. It is a separate method so saveToCloudDisk keeps its
     * own path through hideLoading.
     */
    private void downloadThenSendToChatForCloud(KdFileInfo fileInfo) {
        String localPath = FileOpener.getExistingLocalPath(fileInfo);
        if (StringUtils2.isNullOrEmpty(localPath)) {
            // 本地没有文件，需要先下载
            AnalyticsUtils.traceEvent("filedetail_download");
            fileDownloader.startDownload(fileInfo);

        } else {
            // 上传文件，成功后发送到聊天
            FileUploadHelper.uploadLocalFile(localPath, fileInfo.isThirdDemonPreview(), fileInfo.getNoFileIdDownloadUrl(), new FileUploadHelper.UploadResultCallback() {
                @Override
                public void onUploadResultBack(boolean isSucc, KdFileInfo fileInfo,
                                               String errorMsg, boolean isClickCancel) {
                    if (isSucc) {
                        sendToChat(activity, fileInfo);
                    } else {
                        ToastUtils2.showToast(MelvenixApplication.getContext(),
                                R.string.toast_27);
                    }
                }
            }, true);
        }

    }

    /**
     * Opens ChatActivity with the file as a one-element list under fileList;
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing ChatActivity in the task to the front and closes
     * activities above it.
     */
    public void sendToChat(Context mContext, KdFileInfo fileInfo) {
        Intent intent = new Intent();
        // 固定的接收会话 ID
        intent.putExtra("userId", "XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
        List<KdFileInfo> mFileLists = new ArrayList<KdFileInfo>(1);
        mFileLists.add(fileInfo);
        // ArrayList is Serializable, so the cast lets the whole list travel through putExtra as
        // one value.
        intent.putExtra("fileList", (Serializable) mFileLists);
        intent.setClass(mContext, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    @Override
    public void showLoading() {

        // Each call replaces loadingDialog with the dialog from the helper, and the cancel
        // listener is attached to that new one.
        loadingDialog = LoadingDialogHelper.getInstance().showLoadingMessage(activity
                , activity.getString(R.string.ext_343));

        // Cancelling the dialog stops the running download. hideLoading is then expected not
        // to run.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                fileDownloader.stopDownload();
            }
        });
    }

    @Override
    public void onProgress(int percent) {
        // Values at or below zero show 0%; a percent of 37 shows 37%, which is placed into the
        // ext_344 format.
        String tip = "0%";
        if (percent > 0) {
            tip = percent + "%";
        }

        loadingDialog.setMessage(String.format(activity.getString(R.string.ext_344), tip));
    }

    @Override
    public void onDownloadError() {
        // Dismisses through the shared helper rather than through loadingDialog; opType is left
        // unchanged, so a later successful download still runs that action.
        LoadingDialogHelper.getInstance().dismissLoading();
        Toast.makeText(activity, R.string.file_download_error, Toast.LENGTH_SHORT)
                .show();
    }

    public void handleFileAction(Context context, int openType, KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        // Either id lets the file be forwarded at once with the given openType; null input returns
        // without doing anything.
        boolean existFileId = !TextUtils.isEmpty(fileInfo.getFileId());
        boolean existTpFileId = !TextUtils.isEmpty(fileInfo.getTpFileId());
        if (existFileId || existTpFileId) {
            openInDocHelper(context, openType, fileInfo);
        } else {
            // opType is set only on this path. Here downloadAndForward may start a download, and
            // hideLoading then forwards the file. A file that has a fileId or tpFileId is
            // forwarded right away.
            opType = OpFileType.forward;
            forwardOpenType = openType;
            downloadAndForward(openType, fileInfo);
        }
    }

    public void openWithWps(Context context, KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        // opType is set before the local check, so it stays openWps even when the file is opened
        // right away.
        opType = OpFileType.openWps;
        String localPath = FileOpener.getExistingLocalPath(fileInfo);
        if (StringUtils2.isNullOrEmpty(localPath)) {
            AnalyticsUtils.traceEvent("filedetail_download");
            fileDownloader.startDownload(fileInfo);
        } else {
            // With false passed, the file opens only when ensureWpsInstalled returns true;
            // otherwise nothing further happens here.
            if (FileNameUtil2.ensureWpsInstalled(
                    activity, false)) {
                FileOpener.openFileInternal(context, fileInfo);
            }

        }
    }

    public void openOther(Context context, KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        opType = OpFileType.openOther;
        String localPath = FileOpener.getExistingLocalPath(fileInfo);
        if (StringUtils2.isNullOrEmpty(localPath)) {
            AnalyticsUtils.traceEvent("filedetail_download");
            fileDownloader.startDownload(fileInfo);
        } else {
            // shareFile passes true instead, and hideLoading uses the same flag for each action
            // after a download.
            FileOpener.openFileOrOther(context, fileInfo, false);
        }
    }

    public void sendFile(Context context, KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        // Only fileId is checked here, not tpFileId as in handleFileAction, so a file with just a
        // tpFileId goes through downloadThenSendToChat.
        boolean existFileId = !TextUtils.isEmpty(fileInfo.getFileId());
        if (existFileId) {
            sendToChat(context, fileInfo);
        } else {
            opType = OpFileType.uploadPC;
            downloadThenSendToChat(fileInfo);
        }
    }

    public void saveToCloudDisk(Context context, KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        boolean existFileId = !TextUtils.isEmpty(fileInfo.getFileId());
        // Without a fileId, the file is uploaded, or downloaded first, and then sent to the chat
        // rather than passed to saveToCloudDiskWithToast.
        if (existFileId) {
            FileShareUtils.saveToCloudDiskWithToast(fileInfo);
        } else {
            opType = OpFileType.saveCloudDisk;
            downloadThenSendToChatForCloud(fileInfo);
        }
    }

    public void shareFile(Context context, KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        opType = OpFileType.share;
        String localPath = FileOpener.getExistingLocalPath(fileInfo);
        if (StringUtils2.isNullOrEmpty(localPath)) {
            AnalyticsUtils.traceEvent("filedetail_download");
            fileDownloader.startDownload(fileInfo);
        } else {
            FileOpener.openFileOrOther(context, fileInfo, true);
        }
    }

    /**
     * Uses mFileInfo and starts no download; any exception from adding to the collection is only
     * printed, and opType collection sends a later hideLoading to its final branch.
     */
    public void openCollection() {
        opType = OpFileType.collection;
        try {
            FileShareUtils.addToCollection(activity, mFileInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 下载完成后按当前操作类型继续处理
    @Override
    public void hideLoading() {
        // Runs after a download started by any action; the dialog is dismissed through the shared
        // helper.
        LoadingDialogHelper.getInstance().dismissLoading();
        DownloadCacheManager.finishDownload(mFileInfo);
        YzjStorageData data = buildStorageData();

        // The media scan and the export of a picture or video use the final cached path. Both run
        // before the EventBus post, so listeners see the updated file.
        String finalFilePath = DownloadCacheManager.getFinalFilePath(mFileInfo);
        MediaFileUtils.scanMediaFile(finalFilePath);
        FileOpener2.exportFile(finalFilePath,
                data.fileExt, null);
        org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyLegacyModel());
        if (opType == OpFileType.download) {
            String localPath = FileOpener.getExistingLocalPath(mFileInfo);
            if (!TextUtils.isEmpty(localPath)) {
                showSavePicSuccess(activity, localPath);
            }
        } else if (opType == OpFileType.openWps) {
            if (FileNameUtil2.ensureWpsInstalled(
                    activity, false)) {
                FileOpener.openFileInternal(activity, this.mFileInfo);
            }
        } else if (opType == OpFileType.share) {
            FileOpener.openFileOrOther(activity, this.mFileInfo, true);
        } else if (opType == OpFileType.uploadPC) {
            // Calls the same method that started the download; if the local copy is now found, it
            // uploads the file and sends it to the chat.
            downloadThenSendToChat(mFileInfo);
        } else if (opType == OpFileType.forward) {
            // After a download the forward passes the openType the caller first gave to
            // handleFileAction.
            downloadAndForward(forwardOpenType, mFileInfo);
        } else if (opType == OpFileType.saveCloudDisk) {
            // Follows the same path as uploadPC, through the separate cloud method.
            downloadThenSendToChatForCloud(mFileInfo);
        } else {
            // Covers none, openOther and collection, opening the file with the non-share flag.
            FileOpener.openFileOrOther(activity, this.mFileInfo, false);
        }
    }

    /**
     * These lifecycle hooks need no work here; only onDestroy releases state.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onDetailLoaded(FileDetail fileDetail, Runnable onFinish) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onDestroy() {
        // Stops any running download and then clears the file and the pending action; after this,
        // hideLoading and openCollection have no mFileInfo to work on.
        fileDownloader.stopDownload();
        mFileInfo = null;
        opType = OpFileType.none;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onRefresh() {

    }
}
