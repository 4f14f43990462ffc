/*
 * Fetches the ad list and reports the result to registered observers. loadAds first asks the ad
 * provider to prepare its list, then runs a BackgroundTask whose run step reads the list. The
 * task's success or failure becomes a GET_AD_SUCCESS or GET_AD_FAIL event, and dispatchEvent
 * passes it only to observers that implement AdCallback.
 */
package com.galvonex.appcenter.model;

import android.os.Message;

import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.model.WeakRefModel;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.galvonex.service.appmodule.AppModuleServiceFacade;

import java.util.List;

public class AdModel extends WeakRefModel<AdModel.AdObserver, AdModel.Type> {

    public enum Type {
        GET_AD_SUCCESS, GET_AD_FAIL
    }

    /**
     * A marker type with no methods. Observers that do not also implement AdCallback are
     * registered but never called.
     */
    public interface AdObserver {

    }

    public interface AdCallback extends AdObserver {

        /**
         * 加载广告成功
         *
         * @param list
         */
        void onAdLoaded(List<CommonAdList> list);

        /**
         * 加载广告失败
         */
        void onAdFail();
    }

    @Override
    protected void dispatchEvent(AdObserver listener, Type type, Object... args) {
        switch (type) {
            case GET_AD_SUCCESS:
                // args[0] is the list that onSuccess passed to notifyListeners, cast back to its
                // element type.
                if (listener instanceof AdCallback) {
                    ((AdCallback) listener).onAdLoaded((List<CommonAdList>) args[0]);
                }
                break;
            case GET_AD_FAIL:
                if (listener instanceof AdCallback) {
                    ((AdCallback) listener).onAdFail();
                }
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
    }

    public void loadAds() {
        // prepareAdList runs on the calling thread before the background task is started, so it
        // completes before getAdList is called in run.
        AppModuleServiceFacade.getAppAdProvider().prepareAdList();

        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            // Each loadAds call creates its own callback, so this field belongs to one task. run
            // writes it and onSuccess reads it.
            List<CommonAdList> adList = null;

            @Override
            public void run(Object request) throws AbsException {
                adList = AppModuleServiceFacade.getAppAdProvider().getAdList();
            }

            @Override
            public void onSuccess(Object context) {
                // A null list is reported to listeners as a failure.
                if (adList != null) {
                    notifyListeners(Type.GET_AD_SUCCESS, adList);
                } else {
                    notifyListeners(Type.GET_AD_FAIL);
                }
            }

            @Override
            public void onFail(Object ctx, AbsException e) {
                // The exception is dropped, so listeners see the same failure event whether the
                // fetch threw or returned null.
                notifyListeners(Type.GET_AD_FAIL);
            }
        });
    }

}
