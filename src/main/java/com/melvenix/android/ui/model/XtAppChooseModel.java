/*
 * Keeps the user's portal app list in the local "category_my_zone" table and reads it back.
 * syncPortalApps fetches the list from the server and replaces the stored rows, and fetchApps
 * later reads those rows through a NetworkTask and hands them to a ChooseCallback.
 */
package com.melvenix.android.ui.model;

import android.os.Message;

import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.network.NetworkTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.PortalAppNotifier;
import com.dornemex.eas.eclite.message.openserver.portal.PortalAppsRequest;
import com.dornemex.eas.eclite.message.openserver.portal.PortalAppsResponse;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.listener.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择小应用
 */
public class XtAppChooseModel extends BaseModel<XtAppChooseModel.ChooseCallback, XtAppChooseModel.UpdateType>{

    private PortalModelDao myZoneDao = new PortalModelDao("category_my_zone");
    /**
     * Id of the last fetchApps task, kept so that a repeated call can cancel the earlier read
     * first.
     */
    private int requestId;
    public static void syncPortalApps() {
        NetRequestSender.send(
                new PortalAppsRequest(),
                new PortalAppsResponse(),
                new ResponseListener() {

                    @Override
                    public void onResponse(Object r) {
                        NetResponse response = (NetResponse) r;
                        handle(response);
                    }

                    public void handle(NetResponse response) {
                        if (!response.isOk()) {
                            return;
                        }

                        PortalAppsResponse result = (PortalAppsResponse) response;
                        // Saving happens even for a null or empty list, which clears the table,
                        // but listeners are only notified when at least one app arrived.
                        savePortalList(result.portalModels);
                        if (result.portalModels != null && result.portalModels.size() > 0) {
                            PortalAppNotifier.notifyChanged();
                        }
                    }
                });
    }

    /**
     * Delete and insert run under the class lock, so two concurrent saves cannot interleave. A
     * null list leaves the table empty.
     */
    public static synchronized void savePortalList(List<PortalModel> portalModels) {
        PortalModelDao mZoneDao = new PortalModelDao("category_my_zone");
        mZoneDao.deleteAll();
        if (portalModels != null) {
            mZoneDao.insertAll(portalModels);
        }
    }

    public void fetchApps(final ChooseCallback callback) {
        // Cancels the previous read, so only the newest request should reach its callback.
        NetworkTask.getInstance().getTaskManager().cancel(requestId, true);
        final List<PortalModel> portalList = new ArrayList<>();
        requestId = NetworkTask.execute(null, new NetworkTask.NetworkTaskCallback<Object>() {
            // Written by run and read in onSuccess; a null result is delivered as an empty list.
            List<PortalModel> items;
            @Override
            public void onSuccess(Object o) {
                portalList.clear();
                if (items !=null){
                    portalList.addAll(items);
                }
                if (callback != null){
                    callback.onSuccess(portalList);
                }
            }

            @Override
            public void onFail(Object o, AbsException e) {
                if (callback != null){
                    callback.onFail();
                }
            }

            @Override
            public void run(Object o) throws AbsException {
                items = myZoneDao.queryAll();
            }
        });
    }

    /**
     * onSuccess always gets a non-null list; onFail passes on no error detail.
     */
    public interface ChooseCallback{
        void onSuccess(List<PortalModel> items);
        void onFail();
    }

    @Override
    protected void notifyCallback(ChooseCallback callback, UpdateType updateType, Object... datas) {

    }

    @Override
    protected void handleMessage(Message message) {

    }

    public enum UpdateType {
        ;
    }
}
