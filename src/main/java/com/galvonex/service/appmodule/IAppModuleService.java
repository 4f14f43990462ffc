/*
 * Contract for app-module features: click and tab tracking, person lookups, sharing an app as a
 * message and QR image creation. It also hands out the ad and jump providers. createQrImage
 * returns nothing and reports through ResultCallback2.
 */
package com.galvonex.service.appmodule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.android.service.base.IYzjService;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appmodule.ad.AppAdProvider;
import com.galvonex.service.appmodule.jump.JumpProvider;

import java.util.List;

public interface IAppModuleService extends IYzjService {
    String SERVICE_NAME = "appModule";

    void appTabClickTrackEvent();

    AppAdProvider getAppAdProvider();

    JumpProvider getJumpProvider();

    PersonDetail getPersonDetail(String id);

    List<PersonDetail> getPersonsByIds(List<String> ids);

    void sendAppClickByAppIdTrackEvent(String appId);

    void sendAppAddToUmengTrackEvent(String appId);

    /**
     * Returns a String built from the bitmap and the target entity; its meaning is defined by the
     * implementation.
     */
    String sendMessage(
        Activity act,
        Bitmap bitmap,
        String appId,
        AppEntity target);

    void createQrImage(
        Context context,
        int width,
        int height,
        String qrContent,
        ResultCallback2 listener);

    /**
     * Carries an int status and an untyped result; the receiver has to cast result to use it.
     */
    interface ResultCallback2 {
        void onResult(int status, Object result);
    }
}
