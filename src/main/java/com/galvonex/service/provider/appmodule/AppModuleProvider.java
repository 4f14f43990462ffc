/*
 * Bundles app-center helpers into one IAppModuleService named "appModule": person lookups go to
 * PersonCacheHelper, tracking to EventTracker and SpaceUserSyncer, QR creation to QrCodeGenerator
 * and message sending to AccountCheck. The jump and ad providers are created in applyOptions, so
 * it must run before their getters return anything but null. The service object is built with the
 * provider and shared by every newService call.
 */
package com.galvonex.service.provider.appmodule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.android.service.base.IYzjProvider;
import com.galvonex.log.Logger;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.scan.qr.QrCodeGenerator;
import com.galvonex.service.appmodule.IAppModuleService;
import com.galvonex.service.appmodule.ad.AppAdProvider;
import com.galvonex.service.appmodule.jump.JumpProvider;
import com.galvonex.service.provider.appmodule.ad.AppAdServiceImpl;
import com.galvonex.service.provider.appmodule.impl.AppJumpServiceImpl;
import com.galvonex.utils.SpaceUserSyncer;

import java.util.List;

public class AppModuleProvider implements IYzjProvider<IAppModuleService> {
    /**
     * Stays null until applyOptions runs; each later applyOptions call replaces it with a new
     * instance, and the same holds for appAdProvider.
     */
    private AppJumpServiceImpl jumpProvider;
    private AppAdServiceImpl appAdProvider;

    private IAppModuleService iAppModuleService = new IAppModuleService() {
        @Override
        public PersonDetail getPersonDetail(String userId) {
            return PersonCacheHelper.getInstance().getPersonDetail(userId);
        }

        @Override
        public List<PersonDetail> getPersonsByIds(List<String> userIds) {
            // The whole id list is handed to the cache helper; nothing here checks for a null or
            // empty list.
            return PersonCacheHelper.getInstance().getPersonDetails(userIds);
        }

        @Override
        public void sendAppAddToUmengTrackEvent(String appId) {
            EventTracker.traceAppCenterAdd(appId);
        }

        @Override
        public void sendAppClickByAppIdTrackEvent(String appId) {
            EventTracker.traceAppOpen(appId);
        }

        @Override
        public void appTabClickTrackEvent() {
            // Sends a fixed event key through SpaceUserSyncer rather than EventTracker.
            SpaceUserSyncer.syncSpaceUserStatus("perspace_applicationTab_click");
        }

        @Override
        public JumpProvider getJumpProvider() {
            // Reads the outer field at call time, so a service obtained before applyOptions still
            // sees the instance created later.
            return jumpProvider;
        }

        @Override
        public void createQrImage(Context context, int width, int height, String url, ResultCallback2 callback) {
            // The (Bitmap) null cast selects which createQrCode overload is called. Only onResult
            // is forwarded; onFinish and onError do nothing here, so the callback hears only about
            // results, and a null callback drops them.
            QrCodeGenerator.createQrCode(context, width, height, url, (Bitmap) null).setCallback(new QrCodeCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onResult(int status, Object result) {
                    if (callback != null) {
                        callback.onResult(status, result);
                    }
                }

                @Override
                public void onError(String errorStr) {

                }
            });

        }

        @Override
        public AppAdProvider getAppAdProvider() {
            return appAdProvider;
        }

        @Override
        public String sendMessage(Activity context, Bitmap qrCodeBitmap, String appId, AppEntity entity) {
            return AccountCheck.sendMessage(context, qrCodeBitmap, appId, entity);
        }
    };

    @Override
    public void applyOptions(Context context) {
        Logger.d("IYzjProvider", "----AppModuleProvider---- init");
        jumpProvider = new AppJumpServiceImpl();
        appAdProvider = new AppAdServiceImpl();

    }

    @Override
    public String getServiceName() {
        return "appModule";
    }

    @Override
    public IAppModuleService newService(Context context) {
        return iAppModuleService;
    }
}
