/*
 * Downloads an update APK through the shared DownloadManager and tracks its progress as a status
 * string, a notification and an installer launch. startDownload stores the channel and version
 * code, then registers this object as the download's status listener. Each onStatusUpdate callback
 * maps its numeric flag to a status kept in currentStatus, passes it to the step listener, and
 * reposts one update notification. On download success it saves the version code for the channel
 * and opens the installer 500 ms later. resolveStatus and isValidStatus read currentStatus and the
 * APK file for callers that query state, so startDownload must run before callbacks for
 * versionCode and mChannel to hold real values.
 */
package com.galvonex.update.download2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.download.DownloadManager;
import com.melvenix.android.ui.notification.NotifyChannelType;
import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.update.UpgradeProgressListener;
import com.melvenix.android.update.UpgradeStepListener;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.log.Logger;
import com.galvonex.update.DownloadStatusListener;
import com.galvonex.update.UpdateChecker;
import com.galvonex.update.UpdateInfo;
import com.galvonex.update.UpdateStatus;
import com.galvonex.utils.FileUriUtils;

import java.io.File;

/**
 * 下载管理类
 */
public class UpdateDownloadManager implements DownloadStatusListener {
    /**
     * volatile makes a thread that skips the lock in getInstance see a fully constructed object,
     * not one that is only partly set up.
     */
    private static volatile UpdateDownloadManager instance;

    private UpdateDownloadManager() {
    }

    /**
     * The first null check avoids locking once the instance exists; the second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static UpdateDownloadManager getInstance() {
        if (instance == null) {
            synchronized (UpdateDownloadManager.class) {
                if (instance == null) {
                    instance = new UpdateDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Turns "done/total" text into a percentage message. For example "3.5M/10M" loses its M
     * suffixes, giving 3.5 / 10 = 0.35, and Math.round(35.0) = 35, so tip_downloading is formatted
     * with "35%". Text without "/" is returned unchanged, and only the first two split parts are
     * used.
     */
    private String formatProgress(String progress) {
        if (progress.contains("/")) {
            String[] sprogress = progress.split("/");
            String progress_str1 = sprogress[0];
            String progress_str2 = sprogress[1];
            progress_str1 = progress_str1.replaceAll("M", "");
            progress_str2 = progress_str2.replaceAll("M", "");

            float progress_lf = Float.parseFloat(progress_str1) / Float.parseFloat(progress_str2);
            int i = Math.round(progress_lf * 100);
            progress = String.format(ResourceUtils.getString2(R.string.tip_downloading), i + "%");
        }

        return progress;
    }

    /**
     * Starts as null and is written only by onStatusUpdate; resolveStatus treats null or empty as
     * idle.
     */
    private String currentStatus;
    private UpgradeStepListener downloadListener;
    /**
     * Both this and versionCode stay empty until startDownload runs, and the success branch skips
     * saving the version while either is empty.
     */
    private String mChannel = "";
    private String versionCode = "";

    /**
     * Posted from the success branch of onStatusUpdate and uses the versionCode from the latest
     * startDownload; the logged value only says whether the installer was launched.
     */
    private void logInstallSuccess() {
        boolean install = installApk(versionCode);
        Logger.d("FrontDownload", "install app success:" + install);
    }

    /**
     * Only the six listed statuses return true. Start, installing, and the percentage text written
     * for flag 1 all return false.
     */
    public boolean isValidStatus(String status) {
        if (TextUtils.equals(status, UpdateStatus.STATUS_DOWNLOAD_SUCCESS) || TextUtils.equals(status, UpdateStatus.STATUS_INSTALL_SUCCESS)
                || TextUtils.equals(status, UpdateStatus.STATUS_INSTALL_FAILED) || TextUtils.equals(status, UpdateStatus.STATUS_DOWNLOAD_CANCELED)
                || TextUtils.equals(status, UpdateStatus.STATUS_DOWNLOAD_FAILED) || TextUtils.equals(status, UpdateStatus.STATUS_IDLE)) {
            return true;
        }
        return false;
    }


    /**
     * Returns false without doing anything when no file exists at the APK path for this version.
     * Otherwise it launches the package installer view and returns true, which means the installer
     * was started, not that installation succeeded.
     */
    public boolean installApk(String versionCode) {
        File srcFile = new File(UpdateChecker.getApkPath(versionCode));
        if (!srcFile.exists()) {
            return false;
        }
        //需要做一次版本判断
        Uri fileUri = FileUriUtils.fromFile(srcFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0及以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加读权限
        }
        // Read access to the file URI is granted to this app's own package name.
        AppContextHolder.getApplication().grantUriPermission(AppContextHolder.getApplication().getPackageName(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        MelvenixApplication.getContext().startActivity(intent);
        return true;
    }

    /**
     * isUpdatingflag wins and reports download success whatever is on disk. If the APK is missing
     * while the last status was download or install success, the result falls back to idle. In
     * every other case currentStatus is returned, or idle when it is empty.
     */
    public String resolveStatus(boolean isUpdatingflag, String versionCode) {
        File file = new File(UpdateChecker.getApkPath(versionCode));
        if (isUpdatingflag) {
            return UpdateStatus.STATUS_DOWNLOAD_SUCCESS;
        } else if (!file.exists() && (TextUtils.equals(currentStatus, UpdateStatus.STATUS_INSTALL_SUCCESS) || TextUtils.equals(currentStatus, UpdateStatus.STATUS_DOWNLOAD_SUCCESS))) {
            //如果文件不存在，但状态为下载成功或安装成功，说明用户删除了缓存文件
            return UpdateStatus.STATUS_IDLE;
        } else {
            //正常状态根据逻辑走
            return TextUtils.isEmpty(currentStatus) ? UpdateStatus.STATUS_IDLE : currentStatus;
        }
    }

    @Override
    public void onStatusUpdate(String totalSize, final int flag) {

        String desc = totalSize;
        String channelId = NotifyChannelType.UPDATE_APP.getValue();
        switch (flag) {
            case 0:
                desc = UpdateStatus.STATUS_START;
                currentStatus = desc;
                break;
            case 2:
                desc = UpdateStatus.STATUS_DOWNLOAD_SUCCESS;
                currentStatus = desc;
                break;
            case 1:
                // For progress, currentStatus holds the formatted percentage text rather than a
                // status constant, and the notification text wraps that text once more.
                currentStatus = formatProgress(desc);
                desc = String.format(ResourceUtils.getString2(R.string.updateapp_notification_contentText_process), currentStatus);
                break;
            case 3:
                desc = UpdateStatus.STATUS_DOWNLOAD_FAILED;
                currentStatus = desc;
                break;
            case 4:
                desc = UpdateStatus.STATUS_DOWNLOAD_CANCELED;
                currentStatus = desc;
                break;
            case 5:
                desc = UpdateStatus.STATUS_INSTALL_FAILED;
                currentStatus = desc;
                break;
            case 6:
                desc = UpdateStatus.STATUS_INSTALL_SUCCESS;
                currentStatus = desc;
                break;
            case 7:
                currentStatus = desc = UpdateStatus.STATUS_INSTALLING;
                // Only the installing flag reports to updateListener.
                if (updateListener != null) {
                    updateListener.onProgress(4);
                }
                break;
            default:
                break;
        }

        // The step listener is called on every update, including unknown flags, with the raw flag
        // value.
        if (downloadListener != null) {
            downloadListener.onStep(currentStatus, flag);
        }
        Context context = MelvenixApplication.getContext();
        NotificationCompat.Builder builder = NotifyManager.getInstance()
                .createBuilder(context, NotifyChannelType.UPDATE_APP);
        builder.setSmallIcon(R.drawable.notify_small_icon);

        // 设置大图标
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_large_icon));

        // 设置标题
        builder.setContentTitle(context.getString(R.string.updateapp_notification_contentTitle));

        // 设置文本
        builder.setContentText(desc);

        // 设置点击跳转
        if (flag == 2) {
            // 不显示常驻通知
            builder.setOngoing(false);
            // 设置自动删除
            builder.setAutoCancel(true);
            // Tapping the success notification opens the file that DownloadManager reports, not
            // the path built by UpdateChecker.getApkPath.
            final Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String path = DownloadManager.getInstance().getFilePath();
            final String authority = AppContextHolder.getApplication().getPackageName();
            // With an empty path the intent carries no data, but it is still attached to the
            // notification.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (!file.exists()) {
                    //表示文件被手动删除
                    builder.setContentText(UpdateStatus.STATUS_DOWNLOAD_FAILED);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0及以上
                    updateIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加读权限
                }
                Uri fileUri = FileUriUtils.fromFile(file);
                AppContextHolder.getApplication().grantUriPermission(authority, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);//给目标应用一个临时授权
                updateIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");// 配置 Uri 和 type
            }
            PendingIntent contentIntent;
            // FLAG_IMMUTABLE is passed from API 23 up; older versions get no flags.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(MelvenixApplication.getContext(), 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(MelvenixApplication.getContext(), 0, updateIntent, 0);
            }
            builder.setContentIntent(contentIntent);
        } else {
            // Progress and start updates can be dismissed automatically, but the start update is
            // then made ongoing and also shows a toast.
            if (flag == 1 || flag == 0) {
                // 不显示常驻通知
                builder.setOngoing(false);
                // 设置自动删除
                builder.setAutoCancel(true);
                if (flag == 0) {
                    builder.setOngoing(true);
                    ToastUtils2.showToastById(context, R.string.ext_343);
                }
            } else {
                // 不显示常驻通知
                builder.setOngoing(false);
                // 设置自动删除
                builder.setAutoCancel(true);
            }
        }
        // The zero vibration pattern and null sound keep the frequent progress updates silent.
        long[] vibrates = {0, 0};
        builder.setVibrate(vibrates);
        builder.setSound(null);
        builder.setChannelId(channelId);
        // The fixed id 102 makes each update replace the same notification instead of adding a new
        // one.
        NotifyManager.getInstance().showNotification(NotifyChannelType.UPDATE_APP, 102, builder.build());

        if (flag == 2) {//下载成功
            // The version is saved per channel only when startDownload has set both values.
            if (!TextUtils.isEmpty(versionCode) && !TextUtils.isEmpty(mChannel)) {
                EmpAccountManager.getInstance().saveDownloadVersionCode(mChannel, versionCode);
            }
            // The install is delayed 500 ms on the main thread after the success notification is
            // posted.
            ThreadUtils.getMainHandler().postDelayed(this::logInstallSuccess, 500);
        }
    }

    /**
     * Used only by the installing flag in onStatusUpdate.
     */
    private UpgradeProgressListener updateListener = null;

    public void setUpdateListener(UpgradeProgressListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setDownloadListener(UpgradeStepListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Stores the channel and version that the success branch needs, then sets up the shared
     * DownloadManager with the target path, file type 3 and this object as listener, and starts
     * it.
     */
    public void startDownload(UpdateInfo updateInfo, String channel) {
        this.mChannel = channel;
        versionCode = updateInfo.getVersionCode();
        String filePath = UpdateChecker.getApkPath(versionCode);
        DownloadManager.getInstance().setUrl(updateInfo.getUrl())
                .setFileName(updateInfo.getDownloadUrl()).setFilePath(filePath).setFileType(3)
                .setListener(this).start();
    }
}
