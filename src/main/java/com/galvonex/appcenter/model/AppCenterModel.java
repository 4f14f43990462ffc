/*
 * Loads the app store's category lists and recommended apps for registered observers. Each load
 * method enqueues a request with NetworkManager, and the request's callback turns the response
 * into a success event carrying the data or a fail event with no arguments. dispatchEvent then
 * sends each event only to observers that implement the matching interface: CategoryAppListener
 * for category events and RecommendAppListener for recommend events. An observer may implement
 * both interfaces and still receive only the calls that fit each event.
 */
package com.galvonex.appcenter.model;

import android.os.Message;

import com.melvenix.android.ui.model.WeakRefModel;
import com.galvonex.appcenter.entity.AppCategoryEntity;
import com.galvonex.appcenter.request.RecommendAppListRequest;
import com.galvonex.appcenter.request.SearchAppListByCategoryRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.room.appcenter.AppEntity;

import java.util.List;

public class AppCenterModel extends WeakRefModel<AppCenterModel.AppCenterObserver, AppCenterModel.Type> {

    public enum Type {
        GET_APP_LIST_WITH_CATEGORY_SUCCESS, GET_APP_LIST_WITH_CATEGORY_FAIL,
        GET_APP_LIST_RECOMMEND_SUCCESS, GET_APP_LIST_RECOMMEND_FAIL
    }

    /**
     * A marker type with no methods. It lets one model accept both listener kinds, which
     * dispatchEvent tells apart with instanceof.
     */
    public interface AppCenterObserver {
    }

    public interface CategoryAppListener extends AppCenterObserver {
        void onCategoryAppListLoaded(List<AppCategoryEntity> list);

        void onCategoryAppListFail();
    }

    public interface RecommendAppListener extends AppCenterObserver {
        void onRecommendAppListLoaded(List<AppEntity> list);

        void onRecommendAppListFail();
    }

    @Override
    protected void dispatchEvent(AppCenterObserver listener, Type type, Object... args) {
        // A listener that lacks the matching interface is skipped silently, so a
        // RecommendAppListener never hears about category loads.
        switch (type) {
            case GET_APP_LIST_WITH_CATEGORY_SUCCESS:
                if (listener instanceof CategoryAppListener) {
                    ((CategoryAppListener) listener).onCategoryAppListLoaded((List<AppCategoryEntity>) args[0]);
                }
                break;
            case GET_APP_LIST_WITH_CATEGORY_FAIL:
                if (listener instanceof CategoryAppListener) {
                    ((CategoryAppListener) listener).onCategoryAppListFail();
                }
                break;
            case GET_APP_LIST_RECOMMEND_SUCCESS:
                if (listener instanceof RecommendAppListener) {
                    ((RecommendAppListener) listener).onRecommendAppListLoaded((List<AppEntity>) args[0]);
                }
                break;
            case GET_APP_LIST_RECOMMEND_FAIL:
                if (listener instanceof RecommendAppListener) {
                    ((RecommendAppListener) listener).onRecommendAppListFail();
                }
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
    }

    /**
     * Each call enqueues a new request, and calls are not deduplicated. Two quick calls produce
     * two success or fail events.
     */
    public void loadCategoryAppList() {
        NetworkManager.getInstance().enqueue(new SearchAppListByCategoryRequest(new Response.ResponseCallback<List<AppCategoryEntity>>() {
            @Override
            protected void onSuccess(List<AppCategoryEntity> data) {
                notifySuccess(data);
            }

            // Helper inside the anonymous callback. It forwards the data unchanged as args[0] of
            // the success event.
            protected void notifySuccess(List<AppCategoryEntity> data) {
                notifyListeners(Type.GET_APP_LIST_WITH_CATEGORY_SUCCESS, data);
            }

            @Override
            protected void onFail(NetworkException error) {
                // The NetworkException is dropped, so listeners learn only that the load failed,
                // not why.
                notifyListeners(Type.GET_APP_LIST_WITH_CATEGORY_FAIL);
            }
        }));
    }

    /**
     * Follows the same flow as loadCategoryAppList but fires the recommend events with a list of
     * AppEntity.
     */
    public void loadRecommendAppList() {
        NetworkManager.getInstance().enqueue(new RecommendAppListRequest(new Response.ResponseCallback<List<AppEntity>>() {

            @Override
            protected void onSuccess(List<AppEntity> data) {
                notifySuccess(data);
            }

            protected void notifySuccess(List<AppEntity> data) {
                notifyListeners(Type.GET_APP_LIST_RECOMMEND_SUCCESS, data);
            }

            @Override
            protected void onFail(NetworkException error) {
                // The error detail is discarded here too, and the fail event carries no arguments.
                notifyListeners(Type.GET_APP_LIST_RECOMMEND_FAIL);
            }
        }));
    }

}
