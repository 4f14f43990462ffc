/*
 * Resolves which packaged web app build to run for an app id and keeps it current. setupApp and
 * fetchAppInfo do their file and server work on the single mHandlerThread looper, choosing among
 * downloaded zips, a package bundled in assets, or the server's latest info, and deleting stale
 * downloads along the way. Chosen packages go to the shared HybridLoaderCache, which hands back
 * the same loader for the same key. The version, channel and title colors the server reports are
 * saved in HybridSpStore and read back by the next setupApp. A local version of -1 means no local
 * package, which decides whether the server reply also drives the first load.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid;

import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.HybridAppEntity;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.cache.HybridLoaderCache;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridAppEntry;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridSpItem;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridUrls;
import org.apache.commons.io.FileUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.HybridAppFiles;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetEnableHybridAppReq;
import com.galvonex.web.miniapp.data.MiniAppPackage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.List;

public class HybridEnvManager {
    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a partly built
     * instance to another thread.
     */
    private static volatile HybridEnvManager instance;
    private final HybridLoaderCache cache = new HybridLoaderCache();
    /**
     * Started once in the constructor; its looper runs every setup step here and the polling
     * Handler each ZipWebApp creates, so those steps run one after another.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("WebAppManagerThread");

    private HybridEnvManager() {
        mHandlerThread.start();
    }

    /**
     * Hands the package to the cache, which reuses the loader stored under the app id and version
     * and reports through setupFlow.
     */
    private void loadApp(HybridAppEntity appEntity, SetupFlow setupFlow) {
        cache.loadZipApp(MelvenixApplication.getContext(), appEntity, setupFlow);
    }

    /**
     * Asks the server for the app's current package. localVer is the version already loaded, or -1
     * when nothing local was found; network errors reach the callback as code 500 with the network
     * message.
     */
    private void fetchAppInfo(final String appId, final int localVer, final SetupFlow callback) {
        GetEnableHybridAppReq req = new GetEnableHybridAppReq(new Response.ResponseCallback<GetEnableHybridAppReq.ResponseData>() {
            @Override
            protected void onError(NetworkException e) {
                if (callback != null) {
                    callback.onSetupError(500, e.getErrorMessage(), null);
                }
            }

            @Override
            protected void onSuccess(GetEnableHybridAppReq.ResponseData responseData) {
                handleResponse(responseData);
            }

            // Reply handling moves onto mHandlerThread because it may load a package and writes
            // prefs.
            private void handleResponse(final GetEnableHybridAppReq.ResponseData responseData) {
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        // An empty reply, or one without an index page, means there is no zip
                        // package; only when nothing was loaded locally does the app fall back to
                        // the URL loader, otherwise the local package stays in use.
                        if (responseData == null || TextUtils.isEmpty(responseData.getAppIndex())) {
                            if (localVer == -1 && callback != null) {
                                loadAppById(appId, callback);
                            }
                        } else {
                            HybridAppEntity appEntity = new HybridAppEntity();
                            appEntity.setAppId(appId);
                            appEntity.setEnv(getInstance().getCurrentEnv().name());
                            appEntity.setMD5(responseData.getMD5());
                            appEntity.setFirstLoadUrl(responseData.getAppIndex());
                            appEntity.setCodeVersion(responseData.getCodeVer());
                            appEntity.setVersion(responseData.getVer());
                            appEntity.setDownloadUrl(responseData.getFileUrl());
                            appEntity.setChannel(responseData.getChannel());
                            appEntity.setSize(responseData.getSize());
                            appEntity.setTitlePbColor(responseData.getTitlePbColor());
                            appEntity.setTitleBgColor(responseData.getTitleBgColor());
                            //本地无包时先回调首页地址和标题栏颜色
                            if (localVer == -1 && callback != null) {
                                // The pb color travels in getDownloadUrl and the background color
                                // in getLocalPath, the same way ZipWebApp answers these getters;
                                // the other two return null.
                                callback.onSetupFromNet(appEntity.getFirstLoadUrl(), new HybridItemInfo() {
                                    @Override
                                    public String getDownloadUrl() {
                                        return responseData.getTitlePbColor();
                                    }

                                    @Override
                                    public String getLocalPath() {
                                        return responseData.getTitleBgColor();
                                    }

                                    @Override
                                    public String getFirstLoadPath() {
                                        return null;
                                    }

                                    @Override
                                    public String getBackupUrl() {
                                        return null;
                                    }
                                });
                            }
                            Logger.d("WebAppManager", appId + "---localVer:" + localVer + "---LatestVer:" + responseData.getVer());
                            // Any version difference triggers a load, older as well as newer:
                            // local 5 and server 4 loads 4. With localVer -1 the server's package
                            // is loaded unless its version is itself -1.
                            if (localVer != responseData.getVer()) {
                                loadApp(appEntity, callback);
                            }
                            // Saved even when no load happened, so the next setupApp looks for
                            // this version and channel among the downloaded zips.
                            HybridSpItem item = HybridSpStore.getItem(appId);
                            item.version = responseData.getVer();
                            item.channel = responseData.getChannel();
                            item.titlePbColor = responseData.getTitlePbColor();
                            item.titleBgColor = responseData.getTitleBgColor();
                            HybridSpStore.saveItem(appId, item);
                        }
                        e.onComplete();
                    }
                }).subscribeOn(AndroidSchedulers.from(mHandlerThread.getLooper()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe();
            }
        });
        req.setEId(Me.get().open_eid);
        req.setAppId(appId);
        NetworkManager.getInstance().sendRequest(req);
    }

    /**
     * The unsynchronized first read skips the lock once the instance exists; the second read
     * inside the lock stops two threads from both constructing it.
     */
    public static HybridEnvManager getInstance() {
        if (instance == null) {
            synchronized (HybridEnvManager.class) {
                if (instance == null) {
                    instance = new HybridEnvManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the app by id alone through the URL loader, used when no zip package is available.
     */
    private void loadAppById(String appId, SetupFlow callback) {
        cache.loadUrlApp(MelvenixApplication.getContext(), appId, callback);
    }

    /**
     * Falls back to a package shipped in assets: copies it out, records the MD5 the copy returns,
     * and loads it, checking the server with its version when isNeedUpdate is set. If no asset
     * exists, the copy fails or no package can be built from it, the server is asked with -1 as if
     * nothing were local.
     */
    private void loadLocalOrFetch(String appId, SetupFlow callback, boolean isNeedUpdate) {
        HybridAppEntry assetPackage = HybridAppFiles.findAssetPackage(appId);
        if (assetPackage != null) {
            Pair<Boolean, String> result = HybridAppFiles.copyAssetHybridApp(appId, assetPackage.getVersion(),
                    assetPackage.getChannel(), assetPackage.getFilePath());
            if (result.first) {
                assetPackage.setMd5(result.second);
                HybridAppEntity pkg = HybridAppFiles.toLocalPackage(appId, assetPackage);
                if (pkg != null) {
                    loadApp(pkg, callback);
                    if (isNeedUpdate) {
                        fetchAppInfo(appId, pkg.getVersion(), callback);
                    }
                    return;
                }
            }
        }
        fetchAppInfo(appId, -1, callback);
    }

    /**
     * Mini app packages bypass the cache and version handling; a new HybridUrls does the loading
     * on each call.
     */
    public void loadMiniApp(MiniAppPackage pkg, SetupFlow callback) {
        new HybridUrls(pkg).load(MelvenixApplication.getContext(), pkg.getAppId(), callback);
    }

    /**
     * Always asks with -1, so the server's package is loaded whatever is on disk and, when a
     * callback is given, its first page is sent early through onSetupFromNet.
     */
    public void loadLatest(String appId, SetupFlow callback) {
        fetchAppInfo(appId, -1, callback);
    }

    /**
     * Entry point for opening an app. On mHandlerThread it picks a downloaded zip for the current
     * environment, loads it, optionally checks the server, and prunes other downloads; with no
     * usable download it defers to loadLocalOrFetch.
     */
    public void setupApp(final String appId, final SetupFlow callback, final boolean isNeedUpdate) {
        Logger.d("WebAppManager", "setup: " + appId);

        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                List<HybridAppEntry> entries = HybridAppFiles.listDownloadedVersions(appId, getCurrentEnv().name());
                if (entries.size() > 0) {
                    HybridSpItem item = HybridSpStore.getItem(appId);
                    int localVersion = item.version;
                    int localChannel = item.channel;
                    HybridAppEntry found = null;
                    int validIndex = 0;

                    //按记录的版本和渠道查找可用的包，找到后删除排在它前面的包
                    if (localVersion != -1) {
                        // Both version and channel must match the prefs record, and the first
                        // match wins; a recorded version of -1 skips the search.
                        for (int i = 0; i < entries.size(); i++) {
                            if (entries.get(i).getVersion() == localVersion
                                    && entries.get(i).getChannel() == localChannel) {
                                found = entries.get(i);
                                validIndex = i;
                                break;
                            }
                        }
                    }
                    // Entries ahead of the match are deleted; a match at index 2 deletes entries 0
                    // and 1.
                    if (found != null) {
                        for (int i = 0; i < validIndex; i++) {
                            FileUtils.deleteQuietly(new File(entries.get(i).getFilePath()));
                        }
                    } else {
                        //找不到时使用列表中的第一个包
                        found = entries.get(0);
                    }
                    File file = new File(found.getFilePath());
                    HybridAppEntity pkg = HybridAppFiles.toLocalPackage(appId, found);
                    // The entry's file must still exist and convert to a package; otherwise
                    // nothing more is pruned and setup restarts from assets or the server.
                    if (file.exists() && pkg != null) {
                        // Title colors are taken from the prefs record saved by the last server
                        // reply.
                        pkg.setTitlePbColor(item.titlePbColor);
                        pkg.setTitleBgColor(item.titleBgColor);
                        loadApp(pkg, callback);
                        if (isNeedUpdate) {
                            fetchAppInfo(appId, pkg.getVersion(), callback);
                        }
                        // With five entries and a match at index 1, entry 0 was already deleted,
                        // this makes 3, and the loop below deletes entries 3 and 4, keeping 1 and
                        // 2. With no match, entries 0 and 1 stay.
                        validIndex += 2;
                    } else {
                        loadLocalOrFetch(appId, callback, isNeedUpdate);
                        return;
                    }
                    //保留选用的包及其后一个，删除其余的包
                    for (int i = validIndex; i < entries.size(); i++) {
                        File discard = new File(entries.get(i).getFilePath());
                        FileUtils.deleteQuietly(discard);
                    }
                } else {
                    loadLocalOrFetch(appId, callback, isNeedUpdate);
                }
                e.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.from(mHandlerThread.getLooper()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Maps the stored server type to an environment; 0 and any unlisted value, such as 3, give
     * OFFICIAL. The environment name filters the downloaded-version lookup and is part of each
     * zip's name, so packages from different environments stay apart.
     */
    public AppEnvType getCurrentEnv() {
        int serverType = AppPrefs.getServerType();
        switch (serverType) {
            case 0:
            default:
                return AppEnvType.OFFICIAL;
            case 1:
                return AppEnvType.DEV;
            case 2:
                return AppEnvType.KDTEST;
            case 4:
                return AppEnvType.DEVTEST;
        }
    }

    /**
     * Exposes the worker thread so each ZipWebApp can bind its polling Handler to the same looper.
     */
    public HandlerThread getHandlerThread() {
        return mHandlerThread;
    }
}
