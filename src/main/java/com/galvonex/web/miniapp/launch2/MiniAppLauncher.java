/*
 * Process-wide singleton that starts setting up a mini app: openMiniApp builds a MiniAppPackage
 * from the app id and prepackage name, then passes it to HybridUrls.load together with the
 * application context and a SetupFlow listener.
 */
package com.galvonex.web.miniapp.launch2;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridItemInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.SetupFlow;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridUrls;
import com.galvonex.web.miniapp.data.MiniAppPackage;

public class MiniAppLauncher {

    private static volatile MiniAppLauncher instance;

    /**
     * Double-checked locking: the first, unlocked check skips synchronization once the instance
     * exists, and the volatile field makes the fully built instance visible to threads that skip
     * the lock.
     */
    public static MiniAppLauncher getInstance() {
        if (instance == null) {
            synchronized (MiniAppLauncher.class) {
                if (instance == null) {
                    instance = new MiniAppLauncher();
                }
            }
        }
        return instance;
    }


    /**
     * Private, so getInstance is the only way to get the instance.
     */
    private MiniAppLauncher() {

    }

    /**
     * Returns once HybridUrls.load returns. Results of the setup arrive only through the three
     * SetupFlow methods of the listener passed below.
     */
    public void openMiniApp(String appId, String prepackageName) {
        MiniAppPackage mp = new MiniAppPackage();
        mp.init(appId, null, prepackageName);

        HybridUrls setupWorker = new HybridUrls(mp);
        setupWorker.load(MelvenixApplication.getContext(), appId, new SetupFlow() {
            @Override
            public void onSetupFromNet(String appId, HybridItemInfo appUpdateInfo) {

            }

            @Override
            public void onSetupSuccess(HybridAppInfo updateInfo) {

            }

            @Override
            public void onSetupError(int place_id, String msg, HybridAppInfo lastPkg) {

            }
        });
    }


}
