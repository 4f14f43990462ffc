/*
 * Registers the app-center service under the name "appCenter" and hands out one shared
 * IAppCenterService implementation. Most of its methods forward straight to AppLauncher,
 * UserAppsSyncer or AppDao. askInfo goes through a lazily created AppInfoService to decide hybrid
 * support. getCsPubByAppId sends a network request and may open a person chat before reporting.
 * Those two methods report through callbacks rather than return values, and the other methods
 * return what the helper they call returns.
 */
package com.galvonex.newappcenter.provider;

import android.app.Activity;
import android.content.Context;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.CsPubAppInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.android.service.base.IYzjProvider;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.newappcenter.request.AppGetCsPubByAppidRequest;
import com.galvonex.newappcenter.util.AppLauncher;
import com.galvonex.newappcenter.util.UserAppsSyncer;
import com.galvonex.newappcenter.dao.AppDao;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appcenter.IAppCenterService;
import com.galvonex.service.appmodule.AppModuleServiceFacade;
import com.galvonex.service.appmodule.jump.JumpProvider;

public class AppCenterProvider implements IYzjProvider<IAppCenterService> {

    /**
     * Created on the first askInfo call and reused by later calls, so one helper serves every
     * caller of the shared service.
     */
    private AppInfoService appInfoService;

    /**
     * Only writes a debug log; the service object below is not initialised here.
     */
    @Override
    public void applyOptions(Context context) {
        Logger.d("IYzjProvider", "----AppCenterProvider---- init");
    }

    @Override
    public String getServiceName() {
        return "appCenter";
    }

    /**
     * Built once with the provider; newService returns this same object every time, so all callers
     * share it and the appInfoService it creates.
     */
    private IAppCenterService iAppCenterService = new IAppCenterService() {
        @Override
        public void sendAdminMessage(Activity context, String type) {
            AppLauncher.INSTANCE.sendAdminMessage(context, type);
        }

        @Override
        public void askInfo(String appId, AskInfoCallback callback) {
            // Create the helper only once, so every askInfo call after the first reuses the same
            // instance.
            if (appInfoService == null) {
                appInfoService = new AppInfoService();
            }

            // Pass the helper's yes/no answer on unchanged; it may come from the local AppDao
            // record or from the server lookup.
            appInfoService.checkHybridSupport(appId, new AppInfoService.AppInfoCallback() {
                @Override
                public void onResult(boolean isHybrid) {
                    callback.onAskInfo(isHybrid);
                }
            });
        }

        @Override
        public AppEntity appDaoQuery(String appId) {
            return AppDao.queryById(appId);
        }

        @Override
        public void appDaoDeleteAll() {
            AppDao.INSTANCE.deleteAll();
        }

        @Override
        public void notifyAppAdminChange(long currTime) {
            UserAppsSyncer.notifyAppAdminChange(currTime);
        }

        @Override
        public void openApp(Activity context, AppEntity appEntity, String tag, String targetUrl, int isCacheable) {
            AppLauncher.openApp(context, appEntity, tag, targetUrl, isCacheable);
        }

        @Override
        public void queryListAppFromUserTask(String tag) {
            UserAppsSyncer.INSTANCE.queryListAppFromUserTask(tag);
        }

        @Override
        public void getCsPubByAppId(Activity activity, String appId, String type, CsPubInfoCallback callback) {
            // The anonymous callback captures activity and callback, so the reply handler can open
            // the chat and then report the result.
            AppGetCsPubByAppidRequest request = new AppGetCsPubByAppidRequest(new Response.ResponseCallback<CsPubAppInfo>() {
                @Override
                protected void onFail(NetworkException e) {

                }

                @Override
                protected void onSuccess(CsPubAppInfo appInfo) {
                    // The person chat is opened only when fUseService is 1 and fSerPubID is
                    // non-empty. For example, fUseService 0, or 1 with an empty ID, goes straight
                    // to the callback.
                    if (appInfo.fUseService == 1 && !StringUtils2.isEmpty(appInfo.fSerPubID)) {
                        AppModuleServiceFacade.getJumpProvider().openPersonChat(activity, appInfo.fSerPubID, new JumpProvider.PersonCallback() {
                            @Override
                            public void onPersonResult(PersonDetail detail, String fSerPubID) {
                                // Attach the looked-up person to the result before passing it on,
                                // so the caller receives both in one object.
                                appInfo.fSerPubPersonDetail = detail;
                                // The caller's callback is optional; with null the chat is still
                                // opened and nothing is reported.
                                if (callback != null) {
                                    callback.onSuccess(appInfo);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onSuccess(appInfo);
                        }
                    }
                }
            });
            // Set after construction but before execute, because getPureJSON reads these fields
            // when the body is built.
            request.appId = appId;
            request.type = type;
            NetworkManager.getInstance().execute(request);
        }
    };

    @Override
    public IAppCenterService newService(Context context) {
        // Returns the shared instance; the context argument is not used.
        return iAppCenterService;
    }
}
