/*
 * Runs one remote update check on a pool thread. It asks the server for the app's current pid, url
 * and auth, and builds an appId_pid cache key. If the package reports that key as changed, it
 * downloads the package into the cache directory and verifies that the file's SHA-1 hex equals
 * auth. The class implements Callback itself: every branch of run ends by calling exactly one of
 * its own onSuccess, onNoUpdate or onFail, and each of those posts the call to the wrapped
 * callback via ThreadUtils.getMainHandler rather than calling it on the worker thread.
 */
package com.galvonex.web.miniapp.source.remote;

import android.text.TextUtils;

import com.galvonex.common.util.ThreadUtils;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.request.NormalDownloadRequest;
import com.galvonex.web.core.WebLogHelper;
import com.galvonex.web.miniapp.data.MiniAppPackage;
import com.galvonex.web.miniapp.data.MiniAppRemoteData;
import com.galvonex.web.miniapp.source.MiniAppSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * 封装远程检查相关业务
 *
 */

public class RemoteCheckTask implements MiniAppSource.Callback, Runnable {

    private MiniAppPackage appInfo;
    private MiniAppSource.Callback callback;

    public RemoteCheckTask(MiniAppPackage miniAppPackage, MiniAppSource.Callback callback) {
        this.appInfo = miniAppPackage;
        this.callback = callback;
    }

    /**
     * remoteData is final so the posted Runnable can capture it. The wrapped callback runs later
     * on that handler, after this method has returned.
     */
    @Override
    public void onSuccess(final MiniAppRemoteData remoteData) {
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(remoteData);
            }
        });
    }

    @Override
    public void onNoUpdate() {
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onNoUpdate();
            }
        });
    }

    @Override
    public void onFail(final String msg) {
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(msg);
            }
        });
    }

    @Override
    public void run() {
        MiniAppCheckRequest checkRequest = new MiniAppCheckRequest();
        checkRequest.setAppId(appInfo.getAppId());
        checkRequest.setPid(appInfo.getPid());

        // Blocking call, as is the download below. RemoteMiniAppSource runs this method on an
        // executor thread.
        Response response = NetworkManager.getInstance().performRequest(checkRequest);
        if (response.isSuccess()) {
            // A successful response with a null result counts as failure instead of no update.
            MiniAppRemoteData remoteData = (MiniAppRemoteData) response.getResult();
            if (remoteData == null) {
                WebLogHelper.log("miniapp check result: " + "remoteData is null!");
                onFail("miniapp check result: " + "remoteData is null!");
                return;
            }

            WebLogHelper.log("miniapp check result: " + remoteData.toString());

            String onlineHash = remoteData.getPid();
            String auth = remoteData.getAuth();

            // Example: appId demo and pid abc give demo_abc. This key is used both for the change
            // check and as the download file name, so each online version gets its own file.
            String cacheKey = appInfo.getAppId() + "_" + onlineHash;
            if (!appInfo.isSourceChanged(cacheKey)) {
                // onNoUpdate only posts, so the log line below still runs before the callback
                // fires.
                onNoUpdate();
                WebLogHelper.log("miniapp check result: " + "No update required");
                return;
            }

            WebLogHelper.log("miniapp check result: " + "need download new miniapp package");

            File zipFile = new File(appInfo.getCacheDir(), cacheKey);
            NormalDownloadRequest downloadRequest = new NormalDownloadRequest(remoteData.getUrl(), null, zipFile.getAbsolutePath());
            WebLogHelper.log("miniapp start download package, and url = " + remoteData.getUrl());

            response = NetworkManager.getInstance().performRequest(downloadRequest);
            if (response.isSuccess()) {
                WebLogHelper.log("miniapp onDownLoadFileSuccess pid：" + onlineHash);
                try {
                    long start = System.currentTimeMillis();

                    // The hash is computed from the file as saved on disk, so verification covers
                    // exactly what later readers will see.
                    InputStream bis = new FileInputStream(zipFile);
                    String sourceHash;
                    try {
                        // Hex.encodeHex produces lowercase hex, and TextUtils.equals is
                        // case-sensitive. For the check below to pass, auth must therefore be the
                        // 40-character lowercase SHA-1 of the file; a null auth never matches.
                        sourceHash = new String(Hex.encodeHex(DigestUtils.sha1(bis)));
                    } finally {
                        bis.close();
                    }

                    WebLogHelper.log("miniapp auth verify ---> sourceHash = " + sourceHash + ",server auth = " + auth
                            + ",cost time " + (System.currentTimeMillis() - start) + " ms");

                    if (TextUtils.equals(auth, sourceHash)) {
                        // On a match the file stays under its cacheKey name with a fresh modified
                        // time. Only a mismatch deletes it.
                        zipFile.setLastModified(System.currentTimeMillis());
                        onSuccess(remoteData);
                    } else {
                        zipFile.delete();
                        WebLogHelper.log("miniapp auth verify fail");
                        onFail("miniapp auth verify fail");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFail("miniapp auth verify throws IOException!");
                }
            } else {
                // Relies on getError() being non-null whenever isSuccess is false, as does the
                // outer else branch.
                WebLogHelper.log("miniapp onDownLoadFileFailed：" + response.getError().getErrorMessage());
                onFail("miniapp onDownLoadFileFailed：" + response.getError().getErrorMessage());
            }
        } else {
            WebLogHelper.log("miniapp check onFail: " + response.getError().getErrorMessage());
            onFail("miniapp check onFail: " + response.getError().getErrorMessage());
        }
    }
}
