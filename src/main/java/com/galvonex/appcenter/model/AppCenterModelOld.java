/*
 * Reports app-editing results to listeners that implement every callback of AppEditListener.
 * removeApp enqueues a RemoveAppRequest, and its callback turns the outcome into a remove success
 * or remove error event. dispatchEvent calls the listener method matching each event, without
 * instanceof checks, and casts args[0] to the type that method expects. Sort and recommend events
 * are dispatched too, but no method in this class fires them.
 */
package com.galvonex.appcenter.model;

import android.os.Message;

import com.melvenix.android.ui.model.WeakRefModel;
import com.galvonex.appcenter.request.RemoveAppRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.room.appcenter.AppEntity;

import java.util.List;

public class AppCenterModelOld extends WeakRefModel<AppCenterModelOld.AppEditListener, AppCenterModelOld.UpdateType> {

    public enum UpdateType {
        TYPE_LOAD_ALL_ENTERPRISE_APP_SUCCESS, TYPE_LOAD_ALL_ENTERPRISE_APP_ERROR,
        TYPE_REMOVE_APP_SUCCESS, TYPE_REMOVE_APP_ERROR,
        TYPE_SORT_APPS_SUCCESS, TYPE_SORT_APPS_ERROR,
        TYPE_LOAD_RECOMMEND_APP_LIST_SUCCESS,TYPE_LOAD_RECOMMEND_APP_LIST_ERROR

    }

    /**
     * Unlike the instanceof-based models, every registered listener must implement all six
     * methods, because dispatchEvent calls them directly.
     */
    public interface AppEditListener {
        void onRemoveAppSuccess(AppEntity app);

        void onSortAppsSuccess(List<AppEntity> appList);

        void onLoadRecommendAppListSuccess(List<AppEntity> appList);


        void onRemoveAppError(String message);

        void onSortAppsError(String message);

        void onLoadRecommendAppListError(String message);

    }

    @Override
    protected void dispatchEvent(AppEditListener listener, UpdateType type, Object... args) {
        // Error events expect a String in args[0], and success events expect the entity or list.
        // The two TYPE_LOAD_ALL_ENTERPRISE_APP types have no case, so notifying with them calls no
        // listener method.
        switch (type) {
            case TYPE_REMOVE_APP_SUCCESS:
                listener.onRemoveAppSuccess((AppEntity) args[0]);
                break;
            case TYPE_REMOVE_APP_ERROR:
                listener.onRemoveAppError((String) args[0]);
                break;
            case TYPE_SORT_APPS_SUCCESS:
                listener.onSortAppsSuccess((List<AppEntity>) args[0]);
                break;
            case TYPE_SORT_APPS_ERROR:
                listener.onSortAppsError((String) args[0]);
                break;
            case TYPE_LOAD_RECOMMEND_APP_LIST_SUCCESS:
                listener.onLoadRecommendAppListSuccess((List<AppEntity>) args[0]);
                break;
            case TYPE_LOAD_RECOMMEND_APP_LIST_ERROR:
                listener.onLoadRecommendAppListError((String) args[0]);
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    /**
     * The app argument is not sent in the request. It is captured and passed back to listeners on
     * success so they know which entry was removed.
     */
    public void removeApp(String appId, final AppEntity app) {
        RemoveAppRequest request = new RemoveAppRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                notifyListeners(UpdateType.TYPE_REMOVE_APP_SUCCESS, app);
            }

            @Override
            protected void onFail(NetworkException error) {
                // The error message is always an empty string, so the NetworkException's details
                // never reach listeners.
                notifyListeners(UpdateType.TYPE_REMOVE_APP_ERROR, "");
            }
        });

        // appId is assigned after the request is constructed but before it is enqueued.
        request.appId = appId;
        NetworkManager.getInstance().enqueue(request);
    }

}
