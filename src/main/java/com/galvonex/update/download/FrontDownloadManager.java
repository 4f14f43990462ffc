/*
 * A process-wide singleton that starts an APK download through ApkDownloader and receives its
 * status codes. startDownload records the channel and version and sets the save path to
 * UpdateChecker.getApkPath. onDownloadStatus then maps each code to an UpdateStatus string kept in
 * downloadStatus, passes it to the progress listener and posts or replaces one notification on the
 * update channel. On success it records the downloaded version for the channel, which
 * UpdateChecker.isLocalApkValid later compares, and launches the package installer.
 * isTerminalStatus and resolveStatus let callers inspect the last recorded status.
 */
package com.galvonex.update.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.download.ApkDownloader;
import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.ui.notification.NotifyChannelType;
import com.melvenix.android.update.ProgressListener;
import com.melvenix.android.update.UpdateCallback;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;
import com.galvonex.update.DownloadStatusListener;
import com.galvonex.update.UpdateChecker;
import com.galvonex.update.UpdateInfo;
import com.galvonex.update.UpdateStatus;
import com.galvonex.utils.FileUriUtils;

import java.io.File;

public class FrontDownloadManager implements DownloadStatusListener {
    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a
     * half-built instance.
     */
    private volatile static FrontDownloadManager instance = null;
    /**
     * Holds the last status string. It stays null until the first callback, and resolveStatus
     * reads it.
     */
    private String downloadStatus;

    private FrontDownloadManager() {
    }

    //渠道
    private String mChannel = "";
    //版本号
    private String versionCode = "";
    private UpdateCallback updateListener = null;
    private ProgressListener progressListener;

    private String formatProgress(String msg) {
        // Expects "downloaded/total" with M suffixes: "3.5M/10M" gives 3.5 / 10 = 0.35, which
        // rounds to "35%" inside tip_downloading. Text without a slash comes back unchanged.
        if (msg.contains("/")) {
            String[] process = msg.split("/");
            String downLoad = process[0].replaceAll("M", "");
            String total = process[1].replaceAll("M", "");
            float perc = Float.parseFloat(downLoad)
                    / Float.parseFloat(total);
            msg = String.format(ResourceUtils.getString(R.string.tip_downloading),
                    Math.round(perc * 100) + "%");
        }
        return msg;
    }

    private boolean installApk(String versionCode) {
        String apkPatch = UpdateChecker.getApkPath(versionCode);

        File apkFile = new File(apkPatch);
        // Returns false when the APK is missing, so the caller can log that no install was
        // started.
        if (!apkFile.exists()) {
            return false;
        }
        Uri uri = FileUriUtils.fromFile(apkFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 the read-grant flag lets the installer activity open the file URI it
        // receives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        AppContextHolder.getContext().grantUriPermission(AppContextHolder.getContext().getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MelvenixApplication.getContext().startActivity(intent);
        return true;
    }

    public static FrontDownloadManager getInstance() {
        // The second null check inside the lock stops two racing threads from each creating an
        // instance.
        if (instance == null) {
            synchronized (FrontDownloadManager.class) {
                if (instance == null) {
                    instance = new FrontDownloadManager();
                }
            }
        }
        return instance;
    }

    public boolean isTerminalStatus(String status) {
        // Success, unlink handled, both MD5 failures, download failed and not downloaded end a
        // download. PREPARE, progress text and TIMEOUT_PAUSED do not.
        return TextUtils.equals(status, UpdateStatus.DOWNLOAD_SUCCESS) ||
                TextUtils.equals(status, UpdateStatus.UNLINK_HANDLED) ||
                TextUtils.equals(status, UpdateStatus.CHECK_MD5_FAILED) ||
                TextUtils.equals(status, UpdateStatus.MD5_FAILED) ||
                TextUtils.equals(status, UpdateStatus.DOWNLOAD_FAILED) ||
                TextUtils.equals(status, UpdateStatus.NOT_DOWNLOADED);
    }

    public String resolveStatus(boolean isDelayInter, String versionCode) {
        String apkPatch = UpdateChecker.getApkPath(versionCode);
        File apkFile = new File(apkPatch);
        if (isDelayInter) {
            // A delayed install reports success whatever is on disk.
            return UpdateStatus.DOWNLOAD_SUCCESS;
        } else {
            //假设取消了下载
            if (!apkFile.exists() && (TextUtils.equals(downloadStatus, UpdateStatus.UNLINK_HANDLED) || TextUtils.equals(downloadStatus, UpdateStatus.DOWNLOAD_SUCCESS)))
                return UpdateStatus.NOT_DOWNLOADED;

            // Just before this, a stored success or unlink-handled status whose APK file is gone
            // is reported as not downloaded. Otherwise the stored status is returned, and null or
            // empty maps to not downloaded.
            return TextUtils.isEmpty(downloadStatus) ? UpdateStatus.NOT_DOWNLOADED : downloadStatus;
        }
    }

    @Override
    public void onDownloadStatus(String msg, int code) {
        String title = "";
        // Codes 0 to 7 map to fixed UpdateStatus strings. An unknown code leaves msg and
        // downloadStatus as they were but still posts a notification.
        switch (code) {
            case 0:
                msg = UpdateStatus.PREPARE;
                downloadStatus = msg;
                break;
            case 1:
                // For progress, listeners get the percentage text while the notification formats
                // the raw message.
                downloadStatus = formatProgress(msg);
                msg = String
                        .format(ResourceUtils.getString(R.string.updateapp_notification_contentText_process),
                                msg);
                break;
            case 2:
                msg = UpdateStatus.DOWNLOAD_SUCCESS;
                downloadStatus = msg;
                break;
            case 3:
                msg = UpdateStatus.DOWNLOAD_FAILED;
                downloadStatus = msg;
                break;
            case 4:
                msg = UpdateStatus.MD5_FAILED;
                downloadStatus = msg;
                break;
            case 5:
                msg = UpdateStatus.CHECK_MD5_FAILED;
                downloadStatus = msg;
                break;
            case 6:
                msg = UpdateStatus.UNLINK_HANDLED;
                downloadStatus = msg;
                break;
            case 7:
                msg = UpdateStatus.TIMEOUT_PAUSED;
                downloadStatus = msg;
                if (updateListener != null) {
                    // A timeout also reports status 4 to the update listener, which
                    // UpdateChecker's callbacks treat as the signal to dismiss the loading dialog.
                    updateListener.onStatusChanged(4);
                }
                break;
        }

        // The listener receives the stored status string, not the notification text built below.
        if (progressListener != null) progressListener.onProgress(downloadStatus, code);

        Context appContext = MelvenixApplication.getContext();
        NotificationCompat.Builder builder = NotifyManager.getInstance().createBuilder(appContext, NotifyChannelType.UPDATE_APP);
        builder.setSmallIcon(R.drawable.notify_small_icon);
        Resources res = appContext.getResources();
        Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.notif_large_icon);
        builder.setLargeIcon(bm);
        title = appContext
                .getString(R.string.updateapp_notification_contentTitle);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        // A zero-length vibration pattern and a null sound keep repeated progress updates silent.
        builder.setVibrate(new long[]{0, 0});
        builder.setSound(null);
        if (code == 2) {
            // 下载成功,可以将该通知关闭，也可以显示下载完成，再点击安装。
            // 将notification的设置修改为可侧滑删除，
            builder.setOngoing(false);
            builder.setAutoCancel(true);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The tap intent uses the downloader's own save path rather than recomputing it from
            // versionCode.
            String currentPath = ApkDownloader.getInstance()
                    .getSavePath();
            if (!TextUtils.isEmpty(currentPath)) {
                File apkFile = new File(currentPath);
                if (!apkFile.exists()) {
                    // A missing file only changes the text; the install intent is still built and
                    // attached.
                    builder.setContentText(UpdateStatus.DOWNLOAD_FAILED);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                Uri uri = FileUriUtils.fromFile(apkFile);
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                AppContextHolder.getContext().grantUriPermission(AppContextHolder.getContext().getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // FLAG_IMMUTABLE is only passed from API 23, and older versions pass no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setContentIntent(PendingIntent.getActivity(
                        MelvenixApplication.getContext(), 0, intent,
                        PendingIntent.FLAG_IMMUTABLE));
            } else {
                builder.setContentIntent(PendingIntent.getActivity(
                        MelvenixApplication.getContext(), 0, intent, 0));
            }
        } else if (code == 1 || code == 0) {
            // Progress notifications can be swiped away, but the prepare notification is made
            // ongoing and shows a toast once when the download starts.
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            if (code == 0) {
                // 下载中
                builder.setOngoing(true);
                //开始下载后，显示toast提示下载进度
                ToastUtils2.showToast(appContext, R.string.ext_343);
            }
        } else {
            // 下载失败
            builder.setOngoing(false);
            builder.setAutoCancel(true);
        }
        // The fixed id 102 makes each status replace the same notification instead of stacking new
        // ones.
        NotifyManager.getInstance().notify(NotifyChannelType.UPDATE_APP, 102,
                builder.build());
        if (code == 2) {
            // 记录该渠道已下载的版本
            if (!TextUtils.isEmpty(versionCode) && !TextUtils.isEmpty(mChannel)) {
                // This saved version is what isLocalApkValid compares before reusing a local APK
                // for the same channel.
                EmpAccountManager.getInstance().saveDownloadVersionCode(mChannel, versionCode);
            }
            // The installer is launched as soon as the download succeeds, and its result is only
            // logged.
            Logger.d("FrontDownload", "install app success:" + installApk(versionCode));
        }

    }

    public void setUpdateListener(UpdateCallback updateListener) {
        this.updateListener = updateListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void startDownload(UpdateInfo info, String channel) {
        // The channel and version must be stored before the downloader starts calling back,
        // because the success branch reads them. Up to 3 retries are requested and the expected
        // MD5 goes to the downloader.
        mChannel = channel;
        versionCode = info.getVersionCode();
        String apkPatch = UpdateChecker.getApkPath(versionCode);
        ApkDownloader.getInstance()
                .setMd5(info.getMd5())
                .setDownloadUrl(info.getDownloadUrl()).setSavePath(apkPatch).setRetryCount(3).setListener(this).start();
    }
}
