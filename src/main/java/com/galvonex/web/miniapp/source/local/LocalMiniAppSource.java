/*
 * Copies a bundled prepackage from assets into the package's cache directory when the package
 * reports it as updatable, and tells the caller's callback whether that copy succeeded, failed or
 * was skipped. Then, whatever that outcome, it starts a remote check through the repository. That
 * check uses noopCallback, which ignores every result, so the remote outcome reaches no caller of
 * this class and shows up only in what the check writes to the cache.
 */
package com.galvonex.web.miniapp.source.local;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.web.core.WebLogHelper;
import com.galvonex.web.miniapp.data.MiniAppPackage;
import com.galvonex.web.miniapp.data.MiniAppRemoteData;
import com.galvonex.web.miniapp.source.MiniAppRepository;
import com.galvonex.web.miniapp.source.MiniAppSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * MiniApp 本地数据源
 *
 */

public class LocalMiniAppSource implements MiniAppSource {

    /**
     * Sink for the remote check started at the end of loadFromAssets, because that call has no
     * caller-facing callback.
     */
    private MiniAppSource.Callback noopCallback = new MiniAppSource.Callback() {
        @Override
        public void onSuccess(MiniAppRemoteData remoteData) {

        }

        @Override
        public void onNoUpdate() {

        }

        @Override
        public void onFail(String msg) {

        }
    };

    public LocalMiniAppSource() {

    }

    public void loadFromAssets(MiniAppPackage miniAppPackage, MiniAppSource.Callback callback) {
        try {
            long startTime = System.currentTimeMillis();

            // The asset is opened before the updatable test. A missing asset therefore goes to
            // onFail through IOException even when no copy would be needed. The path is "miniapp/"
            // followed by the prepackage id.
            InputStream is = MelvenixApplication.getContext().getAssets().open("miniapp/" + miniAppPackage.getPrePackageId());

            if (miniAppPackage.isPrepackageUpdatable()) {
                WebLogHelper.log("miniapp prepackage is need update");
                WebLogHelper.log("miniapp prepackage copy start");

                // Named by app id alone, so each copy replaces the previous one for that app. The
                // delete removes any earlier file before the write starts.
                File zipFile = new File(miniAppPackage.getCacheDir(), miniAppPackage.getAppId());
                if (zipFile.exists()) {
                    zipFile.delete();
                }

                boolean isOK = FileUtils2.writeFileFromIS(zipFile, is);
                if (isOK) {
                    WebLogHelper.log("miniapp prepackage copy complete, cost time: " + (System.currentTimeMillis() - startTime));
                    // Null because a local copy has no url, pid or auth to report.
                    callback.onSuccess(null);
                } else {
                    WebLogHelper.log("miniapp prepackage copy fail, writeFileFromIS return false !");
                    callback.onFail("miniapp prepackage copy fail, writeFileFromIS return false !");
                }
            } else {
                WebLogHelper.log("miniapp local prepackage is unchanged");
                // Only this branch closes the stream in this method. On the copy branch the stream
                // goes to writeFileFromIS instead.
                try {
                    is.close();
                } catch (IOException ignored) {
                }
                callback.onNoUpdate();
            }
        } catch (IOException e) {
            e.printStackTrace();
            WebLogHelper.log("miniapp prepackage copy fail, IOException throws !");
            callback.onFail("prepackage copy fail: " + e.getLocalizedMessage());
        }

        // Runs after the copy, skip or IOException paths, so even a failed local copy still
        // triggers a remote check.
        MiniAppRepository.getInstance().loadRemote(miniAppPackage, noopCallback);
    }


}
