/*
 * Singleton that gathers log files from the main process and the imservice process and uploads
 * them as one zip. Files come from the app's log directory and, when write-storage permission is
 * granted, from external storage as well. They are zipped into logZip.zip and sent with
 * XlogUploadFileRequest. Three entry points share this path: a foreground upload with a dialog and
 * toasts, a silent background upload, and a once-a-day upload on Wi-Fi. AppPrefs holds the last
 * send date and, for each process, a file-name marker for where the last upload ended; the markers
 * move only after a successful upload.
 */
package com.galvonex.log;

import android.Manifest;
import android.content.Context;

import androidx.core.content.PermissionChecker;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ZipUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.filelog.LogPathProvider;
import com.galvonex.netinfo.NetworkStateUtils;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class XlogUploadManager {
    private final String TAG = "UploadXLogLocalFileManager";

    /**
     * volatile, so a thread that sees a non-null reference outside the lock also sees a fully
     * built object.
     */
    private static volatile XlogUploadManager instance;
    /**
     * 24小时
     **/
    private final long cacheExpireMillis = 1000 * 60 * 60 * 24;

    /**
     * Today's file names, fixed once in the constructor: currentLogFileName for imservice and
     * uploadedLogFileName, with the yzj_ prefix, for the main process. The filters treat names
     * that sort below these as finished files. After a successful upload the markers are set to
     * them.
     */
    private String currentLogFileName;
    private String uploadedLogFileName;

    private XlogUploadManager() {
        currentLogFileName = EnvConfig.getAppId() + "_" + DateUtil.formatDateWith(
                new Date(), DateUtil.COMPACT_DATE_FORMAT) + ".xlog";

        //主进程的上报文件名
        uploadedLogFileName = "yzj_" + EnvConfig.getAppId() + "_" + DateUtil.formatDateWith(
                new Date(), DateUtil.COMPACT_DATE_FORMAT) + ".xlog";
    }

    /**
     * Rebuilds logZip.zip in the log directory from the given files, deleting any earlier copy
     * first. Returns a new File for that path, or null if any step throws.
     */
    private File zipFiles(File[] fileList) {
        try {
            File logZipFile = new File(LogPathProvider.getLogDir(MelvenixApplication.getContext()) + "logZip.zip");
            if (logZipFile.exists()) {
                logZipFile.delete();
            }
            logZipFile.createNewFile();
            ZipUtils.zipFiles(fileList, logZipFile);
            return new File(LogPathProvider.getLogDir(MelvenixApplication.getContext()) + "logZip.zip");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param isFirstOpen 为 true 时返回目录下全部的主进程日志
     */
    private File[] filterMainProcessLogs(String processDirPath, boolean isFirstOpen) {
        // Main-process logs sit in a subfolder named after the process; if that folder is missing,
        // the result is null.
        File mainProcessDir = new File(processDirPath + MelvenixApplication.getProcessName());
        if (!mainProcessDir.exists()) {
            return null;
        }
        String mainProcessXlogLastUploadFile = AppPrefs.getMainProcessXlogLastUploadFile();
        File[] mainProcessFiles = mainProcessDir.listFiles();
        // The result keeps the listing's length and positions, so each file not picked leaves a
        // null slot.
        File[] returnFiles = new File[mainProcessFiles.length];

        //没有日志或者只有当前日志文件可用，则返回空
        if (isFirstOpen) {
            if (mainProcessFiles.length <= 0) {
                return null;
            }
        } else {
            if (mainProcessFiles.length <= 1) {
                return null;
            }
        }

        for (int i = 0; i < mainProcessFiles.length; i++) {
            File file = mainProcessFiles[i];

            //只上报主进程的日志文件
            if(!file.getName().contains("yzj_")){
               continue;
            }
            // On first open every yzj_ file is taken, whatever the marker says.
            if (isFirstOpen) {

                returnFiles[i] = file;
                continue;
            }

            // For example, with today's name yzj_A_d3.xlog and files d1, d2 and d3: a marker of d3
            // takes d1 and d2, while a marker of d2 takes only d2. d1 sorts below that marker, and
            // d3 is today's file.
            if (mainProcessXlogLastUploadFile.equals(uploadedLogFileName)) {
                //之前已经上报过今天的，只报今天之前的文件
                if (uploadedLogFileName.compareTo(file.getName()) > 0) {
                    returnFiles[i] = file;
                }
            } else {
                //之前没有上报今天预期上报日志
                if (mainProcessXlogLastUploadFile.compareTo(file.getName()) <= 0 && uploadedLogFileName.compareTo(file.getName()) > 0) {
                    returnFiles[i] = file;
                }

            }
        }

        return returnFiles;
    }

    private File[] filterImServiceLogs(String processDirPath, boolean isFirstOpen) {
        // imservice logs sit in a sibling folder with the :imservice suffix, and here no yzj_ name
        // filter is applied.
        File imServiceDir = new File(processDirPath + MelvenixApplication.getProcessName() + ":imservice");
        if (!imServiceDir.exists()) {
            return null;
        }
        String xlogLastUploadFile = AppPrefs.getXlogLastUploadFile();
        File[] imServiceFiles = imServiceDir.listFiles();
        File[] returnFiles = new File[imServiceFiles.length];

        //没有日志或者只有当前日志文件可用，则返回空
        if (isFirstOpen) {
            if (imServiceFiles.length <= 0) {
                return null;
            }
        } else {
            if (imServiceFiles.length <= 1) {
                return null;
            }
        }

        for (int i = 0; i < imServiceFiles.length; i++) {
            File file = imServiceFiles[i];
            if (isFirstOpen) {
                returnFiles[i] = file;
                continue;
            }
            //未上报的文件
            if (xlogLastUploadFile.compareTo(file.getName()) <= 0 && currentLogFileName.compareTo(file.getName()) > 0) {
                returnFiles[i] = file;
            }

        }

        return returnFiles;
    }

    /**
     * The null check is repeated inside the lock, so only one instance is built.
     */
    public static XlogUploadManager getInstance() {
        if (instance == null) {
            synchronized (XlogUploadManager.class) {
                if (instance == null) {
                    instance = new XlogUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Removes the zip after a successful upload and swallows any exception.
     */
    private boolean deleteZipFileQuietly() {
        try {
            File logZipFile = new File(LogPathProvider.getLogDir(MelvenixApplication.getContext()) + "logZip.zip");
            if (logZipFile.exists()) {
                logZipFile.delete();
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }
    /**
     * Same removal, but exceptions reach the caller; the failure branches use this one.
     */
    private void deleteZipFile(){
        File logZipFile = new File(LogPathProvider.getLogDir(MelvenixApplication.getContext()) + "logZip.zip");
        if (logZipFile.exists()) {
            logZipFile.delete();
        }
    }

    /**
     * True when the stored last-send date string differs from today's; this gates the once-a-day
     * Wi-Fi upload.
     */
    private boolean hasDateChanged() {
        String xlogSendUpdateTime = AppPrefs.getXlogSendUpdateTime();
        String todayStr = DateUtil.currentDate();
        return !todayStr.equals(xlogSendUpdateTime);
    }

    private File[] listImServiceLogs(boolean isFirst) {
        return filterImServiceLogs(LogPathProvider.getLogDir(MelvenixApplication.getContext()), isFirst);
    }

    /**
     * Merges the imservice and main-process picks from the internal log directory. Only when
     * WRITE_EXTERNAL_STORAGE is granted does it add the same two picks from the external
     * directory. ArrayUtils.addAll copies the other array when one side is null, so a missing
     * folder simply drops out. Any exception gives null, which callers treat as nothing to send.
     */
    private File collectLogFiles(boolean isFirst) {
        try {
            File[] imservice_fileList = listImServiceLogs(isFirst);
            File[] mainProcess_fileList = listMainProcessLogs(isFirst);
            File[] all_file = ArrayUtils.addAll(imservice_fileList, mainProcess_fileList);
            Context applicationContext = MelvenixApplication.getContext();
            boolean writeSdCardPermissionGranted =
                    PermissionChecker.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PermissionChecker.PERMISSION_GRANTED;
            if (writeSdCardPermissionGranted) {

                //加入SDcard中的日志
                File[] imservice_fileList_sdcard = filterImServiceLogs(LogPathProvider.getSdcardLogDir(applicationContext), isFirst);
                File[] mainProcess_fileList_sdcard = filterMainProcessLogs(LogPathProvider.getSdcardLogDir(applicationContext), isFirst);
                File[] all_file_sdcard = ArrayUtils.addAll(imservice_fileList_sdcard, mainProcess_fileList_sdcard);
                all_file = ArrayUtils.addAll(all_file, all_file_sdcard);

            }


            return zipFiles(all_file);

        } catch (Exception e) {
            return null;

        }

    }

    /**
     * @return null if no previous files exists.
     */
    private File[] listMainProcessLogs(boolean isFirst) {
        return filterMainProcessLogs(LogPathProvider.getLogDir(MelvenixApplication.getContext()), isFirst);
    }

    /**
     * 导出日志
     */
    public void uploadLogs(final Context context,final long lastReportTime) {
        // Shows a loading dialog, which onError and onSuccess both dismiss.
        LoadingDialogHelper.getInstance().show(context, "");
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // Set by run and read by onSuccess. It stays null when run returns before sending,
            // because there is no zip or it is empty; onSuccess then only dismisses the dialog.
            Response response=null;
            @Override
            public void onError(Object o, AbsException e) {
                LoadingDialogHelper.getInstance().dismiss();
                ToastUtils2.show(context, e.getMsg());
            }

            @Override
            public void onSuccess(Object o) {
                LoadingDialogHelper.getInstance().dismiss();
                if (response==null){
                    return;
                }
                if (response.isSuccess()){
                    ToastUtils2.show(context, context.getString(R.string.xlog_upload_success));
                }else{
                    if (response.getError()==null){
                        return;
                    }
                    ToastUtils2.show(context, response.getError().getErrorMessage());
                }

            }

            @Override
            public void run(Object o) throws AbsException {
                XlogManager.getInstance().appenderFlush(true);
                // true ignores the upload markers, so every log file found is sent, not just those
                // since the last upload.
                File zipFile = collectLogFiles(true);
                if (zipFile == null) {
                    return;
                }
                // An empty archive is skipped, and no request is made.
                if (zipFile.length() > 0) {
                    XlogUploadFileRequest request = new XlogUploadFileRequest(null);
                    List<String> zipPaths = new ArrayList<>();
                    zipPaths.add(zipFile.getPath());
                    request.setmFilePaths(zipPaths);
                    request.setSaveAs("1");
                    Response<Void> _response = NetworkManager.getInstance().executeSync(request);
                    response=_response;
                    // Success moves the send date and both file markers to today. A positive
                    // lastReportTime is also stored; uploadLogsNow keeps it unchanged by passing
                    // -1.
                    if (_response.isSuccess()) {
                        AppPrefs.setXlogSendUpdateTime(DateUtil.currentDate());
                        AppPrefs.setXlogLastUploadFile(currentLogFileName);
                        AppPrefs.setMainProcessXlogLastUploadFile(uploadedLogFileName);
                        if (lastReportTime>0) {
                            AppPrefs.setXlogLastReportTimeFromWeb(lastReportTime);
                        }
                        deleteZipFileQuietly();
                    }else{
                        deleteZipFile();
                    }
                }
            }
        });

    }


    /**
     * 在后台上报
     */
    public void uploadLogsInBackground(final long lastReportTime) {
        // Same flow as uploadLogs but without a dialog or toasts, run through RxThreads with the
        // result ignored. Unlike uploadLogs, it stores lastReportTime even when it is zero or
        // negative.
        RxThreads.subscribeAsyncIgnoreResult(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                XlogManager.getInstance().appenderFlush(true);
                File zipFile = collectLogFiles(true);
                if (zipFile == null) {
                    return;
                }
                if (zipFile.length() > 0) {
                    XlogUploadFileRequest request = new XlogUploadFileRequest(null);
                    List<String> zipPaths = new ArrayList<>();
                    zipPaths.add(zipFile.getPath());
                    request.setmFilePaths(zipPaths);
                    request.setSaveAs("1");
                    Response<Void> _response = NetworkManager.getInstance().executeSync(request);
                    if (_response.isSuccess()) {
                        AppPrefs.setXlogSendUpdateTime(DateUtil.currentDate());
                        AppPrefs.setXlogLastUploadFile(currentLogFileName);
                        AppPrefs.setMainProcessXlogLastUploadFile(uploadedLogFileName);
                        AppPrefs.setXlogLastReportTimeFromWeb(lastReportTime);
                        deleteZipFileQuietly();
                    }else{
                        deleteZipFile();
                    }
                }

            }
        });
    }

    public void uploadLogsOnWifi(final Context context) {

        //wifi 情况下上传日志，一天上传一次
        if (hasDateChanged() && NetworkStateUtils.isWifi(context)) {
            // The date and Wi-Fi check runs on the caller's thread, and only the upload goes
            // through BackgroundTask, whose callbacks are empty here.
            BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
                @Override
                public void onError(Object o, AbsException e) {

                }

                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void run(Object o) throws AbsException {
                    // false applies the upload markers, so only files from the last marker up to
                    // today's are sent. A folder that holds only one file contributes nothing.
                    File zipFile = collectLogFiles(false);
                    if (zipFile == null) {
                        return;
                    }
                    if (zipFile.length() > 0) {
                        XlogUploadFileRequest request = new XlogUploadFileRequest(null);
                        List<String> zipPaths = new ArrayList<>();
                        zipPaths.add(zipFile.getPath());
                        request.setmFilePaths(zipPaths);
                        // This path sends saveAs 0, while the manual and background paths send 1.
                        request.setSaveAs("0");
                        Response<Void> response = NetworkManager.getInstance().executeSync(request);
                        if (response.isSuccess()) {
                            AppPrefs.setXlogSendUpdateTime(DateUtil.currentDate());
                            AppPrefs.setXlogLastUploadFile(currentLogFileName);
                            AppPrefs.setMainProcessXlogLastUploadFile(uploadedLogFileName);
                            deleteZipFileQuietly();
                        }else{
                            // A failed upload still records today as the send date, so
                            // hasDateChanged stays false until the date changes. The file markers
                            // stay where they were, so the same range is offered on the next try.
                            AppPrefs.setXlogSendUpdateTime(DateUtil.currentDate());
                            deleteZipFile();
                        }
                    }
                }
            });


        }

    }

    /**
     * Foreground upload that leaves the stored web report time as it was, since -1 fails the
     * lastReportTime > 0 test.
     */
    public void uploadLogsNow(final Context context){
        uploadLogs(context, -1);
    }
}
