package com.galvonex.web.miniapp.launch2;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.AppUpdateInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.SetupFlow;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.setup.PackageInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.setup.SetupWorker;
import com.galvonex.web.miniapp.data.MiniAppPackage;

public class MiniAppLauncher {

    /**
     * volatile makes the instance created inside the lock fully visible to threads that read it
     * without the lock.
     */
    private static volatile MiniAppLauncher instance;

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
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


    private MiniAppLauncher() {

    }

    public void openMiniApp(String appId, String prepackageName) {
        MiniAppPackage mp = new MiniAppPackage();
        mp.init(appId, null, prepackageName);

        // The worker loads the package described by mp for appId.
        SetupWorker setupWorker = new SetupWorker(mp);
        setupWorker.load(MelvenixApplication.getContext(), appId, new SetupFlow() {
            @Override
            public void onSetupFromNet(String appId, AppUpdateInfo appUpdateInfo) {

            }

            @Override
            public void onSetupSuccess(PackageInfo updateInfo) {

            }

            @Override
            public void onSetupError(int place_id, String msg, PackageInfo lastPkg) {

            }
        });
    }


}
