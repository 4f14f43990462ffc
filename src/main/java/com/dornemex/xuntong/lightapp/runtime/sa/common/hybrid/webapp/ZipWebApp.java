/*
 * Loads a web app packaged as a zip: it uses a cached zip whose MD5 matches, or downloads the zip,
 * then reports success or failure to every queued SetupFlow. The entity held in appInfo backs the
 * getters and the download key, and load may replace it. A static set of download keys, shared by
 * all instances, stops a second download of the same package; a waiting instance instead polls on
 * the manager's handler thread every three seconds until the finished zip appears. Routes come
 * from a JSON array of pairs and are parsed lazily.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.melvenix.android.domain.HybridAppEntity;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridEnvManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.SetupFlow;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.AssetConfigEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.HybridAppFiles;
import com.galvonex.downloadsdk.util.FileChecksum;
import com.galvonex.log.Logger;
import com.galvonex.web.download.FileDownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class ZipWebApp extends AbstractWebApp {
    private final static String TAG = "b";
    /**
     * Static and shared by all instances, so two loaders for the same package and user see each
     * other's download.
     */
    private static Set<String> downloadingKeys = new HashSet<>();
    private final int defaultVersion = 0;
    /**
     * Callers waiting for the current load; each is removed once notified, so a queued callback
     * fires at most once.
     */
    private List<SetupFlow> callbacks = Collections.synchronizedList(new ArrayList<SetupFlow>());
    private HybridAppEntity appInfo;
    private String customRouters;
    private List<Pair<String, String>> routerList;
    private Handler mHandler;

    public ZipWebApp() {
        // Bound to the manager's handler thread, so polls run on the same thread as setup work.
        mHandler = new Handler(HybridEnvManager.getInstance().getHandlerThread().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 is a poll: once a zip with the expected name and MD5 exists, it
                // records the path and answers the queue; otherwise it schedules itself again.
                if (msg.what == 0) {
                    String hybridAppDir = HybridAppFiles.getHybridDownloadDir();
                    String zipName = buildZipName(appInfo);
                    boolean isValid = isZipValid(hybridAppDir, zipName);
                    if (isValid) {
                        appInfo.setZipPath(hybridAppDir + zipName);
                        notifyAvailable();
                        return;
                    }
                    // Dropping pending polls first keeps at most one in the queue even when
                    // several callers started polling.
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                }
            }
        };
    }

    /**
     * The file name comes from appEntity, but its MD5 is compared with the one held in appInfo; a
     * missing file counts as invalid.
     */
    private boolean isCachedZipValid(HybridAppEntity appEntity) {
        String dir = HybridAppFiles.getHybridDownloadDir();
        String zipName = buildZipName(appEntity);
        File file = new File(dir + zipName);
        if (file.exists()) {
            return FileChecksum.isSameHex(FileChecksum.getMD5(file), appInfo.getMD5());
        }
        return false;
    }

    /**
     * Runs after load has set appInfo. A valid zip is used straight away, with its bundled config
     * overriding the intercept path, entry page and routes; otherwise a download starts unless one
     * for the same key is already running.
     */
    private void prepareZip() {
        String hybridAppDir = HybridAppFiles.getHybridDownloadDir();
        String zipName = buildZipName(appInfo);
        boolean isValid = isZipValid(hybridAppDir, zipName);
        if (isValid) {
            AssetConfigEntity configEntity = HybridAppFiles.readAssetConfig(HybridAppFiles.getHybridDownloadDir() + buildZipName(appInfo));
            // A missing config leaves the entity's own values in place.
            if (configEntity != null) {
                appInfo.setBaseServerPath(configEntity.getInterceptPath());
                appInfo.setFirstLoadUrl(configEntity.getAppIndex());
                if (configEntity.getRouters() != null) {
                    appInfo.setRouters(GsonHolder.getNullSerializingGson().toJson(configEntity.getRouters()));
                }
            }
            appInfo.setZipPath(hybridAppDir + zipName);
            notifyAvailable();
        } else {
            Logger.i(TAG, "downloadZip: " + appInfo.toString());
            Logger.i(TAG, "downloadZip: " + appInfo.getDownloadUrl());
            String tempZipName = "temp_" + System.currentTimeMillis() + "_" + zipName;

            String dstFilePath = new File(hybridAppDir).getAbsolutePath() + File.separator + tempZipName;
            // A second caller with the same key returns here, and its callback stays queued while
            // this instance polls for the zip.
            if (isDownloading()) {
                mHandler.sendEmptyMessage(0);
                return;
            }
            markDownloading();
            FileDownloadHelper fileDownloadHelper = new FileDownloadHelper();
            // The helper is given the expected size and MD5; on completion the file path it
            // reports becomes the zip path.
            fileDownloadHelper.downloadFile(appInfo.getDownloadUrl(), zipName, ResourceUtils.parseLongSafe(appInfo.getSize()), appInfo.getMD5(),
                    new FileDownloadHelper.DownloadCallback() {
                        @Override
                        public void onDownloadStart() {
                        }

                        @Override
                        public void onDownloadComplete(String filePath) {
                            // The key is cleared before notifying on both outcomes, so a later
                            // load can start a fresh download.
                            unmarkDownloading();
                            appInfo.setZipPath(filePath);
                            notifyAvailable();
                        }

                        @Override
                        public void onDownloadFailed(String errorMessage) {
                            unmarkDownloading();
                            notifyDownloadFailed(errorMessage);
                        }
                    });
            Logger.f("hybrid", "start download");
        }
    }

    /**
     * Walks from the end so removing the current element leaves earlier indexes valid; callers are
     * answered in reverse order of queuing, and the queue ends empty.
     */
    private synchronized void notifyAvailable() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            callbacks.get(i).onSetupSuccess(this);
            callbacks.remove(i);
        }
    }

    private void markDownloading() {
        downloadingKeys.add(getDownloadKey());
    }

    private void unmarkDownloading() {
        downloadingKeys.remove(getDownloadKey());
    }

    /**
     * Without a current user the key is only app id, environment and version, so app a in DEV at
     * version 3 gives aDEV3; with a user, the open_eid and user id are appended.
     */
    private String getDownloadKey() {
        if (Me.get() != null) {
            return appInfo.getAppId() + appInfo.getEnv() + appInfo.getVersion() + Me.get().open_eid + Me.get().userId;
        }
        return appInfo.getAppId() + appInfo.getEnv() + appInfo.getVersion();
    }

    /**
     * Environment, app id, version, channel and MD5 all feed the name, so a change to any of them
     * points to a different file.
     */
    public static String buildZipName(HybridAppEntity entity) {
        return FileDownloadHelper.buildCacheKey(entity.getEnv(), entity.getAppId(), entity.getVersion(), entity.getChannel(), entity.getMD5());
    }

    private boolean isZipValid(String hybridAppDir, String zipName) {
        File file = new File(hybridAppDir + zipName);
        if (file.exists()) {
            return FileChecksum.isSameHex(FileChecksum.getMD5(file), appInfo.getMD5());
        }
        return false;
    }

    private boolean isDownloading() {
        return downloadingKeys.contains(getDownloadKey());
    }

    /**
     * Same reverse walk as notifyAvailable, reporting code 0 with the download error message.
     */
    private synchronized void notifyDownloadFailed(String errorInfo) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            callbacks.get(i).onSetupError(0, errorInfo, this);
            callbacks.remove(i);
        }
    }

    // As in HybridEnvManager, these two answer the title colors that HybridWebHelper passes on.
    @Override
    public String getDownloadUrl() {
        if (appInfo != null) {
            return appInfo.getTitlePbColor();
        }
        return null;
    }

    @Override
    public String getLocalPath() {
        if (appInfo != null) {
            return appInfo.getTitleBgColor();
        }
        return null;
    }

    @Override
    public String getFirstLoadPath() {
        return null;
    }

    @Override
    public String getBackupUrl() {
        return null;
    }

    @Override
    public List<Pair<String, String>> getRouters() {
        // Built once and cached; it is rebuilt only after setRouters receives an empty value,
        // which nulls the cache.
        if (routerList == null) {
            routerList = new ArrayList<>();
            String customRouters;
            // Routes set through setRouters take precedence over the entity's routes.
            customRouters = TextUtils.isEmpty(this.customRouters) ? (this.appInfo != null ? this.appInfo.getRouters() : null) : this.customRouters;
            if (!TextUtils.isEmpty(customRouters)) {
                try {
                    // Expects an array of two-string arrays: [["a","b"]] gives one pair (a, b). A
                    // parse error is logged, and pairs read before it are kept.
                    JSONArray routersArray = new JSONArray(customRouters);
                    for (int i = 0; i < routersArray.length(); i++) {
                        JSONArray regs = routersArray.getJSONArray(i);
                        routerList.add(new Pair<>((String) regs.get(0), (String) regs.get(1)));
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "getRouters => " + ex.getMessage());
                }
            }
        }
        return routerList;
    }

    @Override
    public String getBaseServerPath() {
        // An override stored through setBaseServerPath wins when non-empty, otherwise the entity's
        // value is used; getFirstLoadUrl below follows the same rule.
        return TextUtils.isEmpty(mBaseServerPath) ? appInfo.getBaseServerPath() : mBaseServerPath;
    }


    @Override
    public String getFirstLoadUrl() {
        return TextUtils.isEmpty(mFirstLoadUrl) ? appInfo.getFirstLoadUrl() : mFirstLoadUrl;
    }

    @Override
    public String getZipPath() {
        if (appInfo != null) {
            return appInfo.getZipPath();
        }
        return null;
    }

    @Override
    public void load(Context context, HybridAppEntity appEntity, SetupFlow setupFlow) {
        mContext = context;
        // The incoming entity is adopted only when none is held or the held one has no entry page;
        // the cached check below still names the file from appEntity.
        if (appInfo == null || TextUtils.isEmpty(appInfo.getFirstLoadUrl())) {
            appInfo = appEntity;
        }
        boolean isZipValid = isCachedZipValid(appEntity);
        // A valid cached zip answers this caller at once, without joining the queue.
        if (isZipValid) {
            Logger.f("hybrid", "setup" + GsonHolder.getNullSerializingGson().toJson(appEntity));
            appInfo.setZipPath(HybridAppFiles.getHybridDownloadDir() + buildZipName(appEntity));
            appInfo.setTitleBgColor(appEntity.getTitleBgColor());
            appInfo.setTitlePbColor(appEntity.getTitlePbColor());
            if (setupFlow != null) {
                setupFlow.onSetupSuccess(this);
            }
            return;
        }
        // From here appInfo always becomes the new entity, and the caller joins the queue that
        // prepareZip's outcome will drain.
        appInfo = appEntity;
        appEntity.setDownload(false);
        if (setupFlow != null) {
            callbacks.add(setupFlow);
        }
        if (!appInfo.isDownload()) {
            //Download
            prepareZip();
        } else {
            //load from local
            appInfo.setZipPath(HybridAppFiles.getHybridDownloadDir() + buildZipName(appInfo));
            Logger.d("hybrid", "setup: downloaded notifyAllAvailable");
            notifyAvailable();
        }
    }


    @Override
    public String getAppId() {
        return appInfo.getAppId();
    }

    @Override
    public Integer getChannel() {
        if (appInfo != null) {
            return appInfo.getChannel();
        }
        // Without an entity the channel reads as 0.
        return 0;
    }

    @Override
    public String getMd5() {
        return appInfo.getMD5();
    }

    @Override
    public Integer getVersion() {
        return appInfo.getVersion();
    }

    @Override
    public void setRouters(String routers) {
        // An empty value also clears the parsed cache, so getRouters falls back to the entity's
        // routes.
        this.customRouters = routers;
        if (TextUtils.isEmpty(this.customRouters)) {
            routerList = null;
        }
    }
}
