/*
 * Connects the check-in feature to the SWLocationClient collect, delete, query and location
 * service through one lazily created instance. The submit methods record the caller's requestId
 * and CollectCallback as the current request, then call the matching client method. The client
 * answers through the listener methods this class implements; these drop the answer when the
 * stored request is stale, and otherwise turn it into an SWCollectRespData or SWQueryRespData for
 * the callback. Location requests run scene recognition on a background subscription kept in the
 * shared disposable, and location events go to the last LocationCallback. onStart must register
 * this instance and start the client before any answer can reach it, and onRelease clears the
 * request and callbacks, unregisters, stops and disposes.
 */
package com.galvonex.checkin.elbs;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs.SWCollectReqData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs.SWCollectRespData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs.SWQueryRespData;
import com.melvarex.x.collect.CollectListener;
import com.melvarex.x.collect.DeleteListener;
import com.melvarex.x.collect.LocationListener;
import com.melvarex.x.collect.QueryListener;
import com.melvarex.x.collect.SWLocationClient;
import com.melvarex.x.collect.entities.CollectData;
import com.melvarex.x.collect.entities.CollectPoint;
import com.melvarex.x.collect.entities.CollectQueryData;
import com.melvarex.x.collect.entities.CollectResponseData;
import com.melvarex.x.collect.entities.DeleteData;
import com.melvarex.x.collect.entities.DeleteResponseData;
import com.melvarex.x.collect.entities.LocationData;
import com.melvarex.x.collect.entities.QueryData;
import com.melvarex.x.collect.entities.QueryResponseData;
import com.galvonex.log.Logger;
import com.galvonex.utils.RxThreads;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public class ElbsLocationManager implements CollectListener, DeleteListener
        , LocationListener, QueryListener {

    private final Object sLock = new Object();
    //返回值
    private CollectCallback callback;
    /**
     * Set together with callback by setRequest. The listener methods use callback only while this
     * id is non-empty and equals callback.getRequestId(), and onRelease breaks that by clearing
     * both.
     */
    private String requestId;

    /**
     * Receives the location events forwarded from the client's LocationListener. It also gets
     * onError(-1, ...) when the scene-recognition request itself fails.
     */
    public interface LocationCallback {
        void onError(int code, String message);

        void onLocationSuccess(int code, String message, LocationData locationData);
    }

    /**
     * Each asyncRequestLocation call replaces it and onRelease clears it. onError and
     * onLocationSuccess forward to whichever callback is current at that moment.
     */
    private LocationCallback locationCallback;

    private void setRequest(String requestId, CollectCallback callback) {
        this.requestId = requestId;
        this.callback = callback;
    }

    /**
     * Holds the subscription of the most recent location request. A newer request overwrites it
     * without disposing the older one, and the identity check in asyncRequestLocation stops the
     * older one from cancelling the newer.
     */
    private io.reactivex.disposables.Disposable disposable;

    /**
     * Disposes only if the subscription is still active, then nulls the field so that a second
     * call does nothing.
     */
    private void cancelSubscription() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
    }

    private static volatile ElbsLocationManager instance;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the inner null check stops two threads that both saw null from creating two
     * instances.
     */
    public static ElbsLocationManager getInstance() {
        if (instance == null) {
            synchronized (ElbsLocationManager.class) {
                if (instance == null) {
                    instance = new ElbsLocationManager();
                }
            }
        }
        return instance;
    }

    private ElbsLocationManager() {
    }

    //请求是否有过期
    private boolean isRequestStale() {
        // The request is stale when no id or callback is stored, or when the callback now reports
        // a different id from the one recorded. For example, after setRequest("a", cb), if
        // cb.getRequestId() returns "b", every answer is dropped.
        return TextUtils.isEmpty(this.requestId) || this.callback == null
                || !TextUtils.equals(this.callback.getRequestId(), this.requestId);
    }

    /**
     * Failures are logged and swallowed, so onStart still goes on to register the listeners and
     * start the client.
     */
    private void init(Context context) {
        try {
            SWLocationClient.initialization(context);
        } catch (Exception e) {
            Logger.e("ELBSLocation", "ELBS init faild by error:" + e.getMessage());
        }
    }

    /**
     * getRequestId is read on every answer for the staleness check. getCollectRequest supplies the
     * address, poiName and collectorId copied into a collect response.
     */
    public interface CollectCallback {
        void onCollectFailed(String value);

        void onCollectResponse(SWCollectRespData value);

        void onDeleteFailed(String value);

        void onDeleteResponse();

        void onQueryFailed(String value);

        void onQueryResponse(SWQueryRespData value);

        SWCollectReqData getCollectRequest();

        String getRequestId();
    }

    //所有的请求,必须传入requestId,用于确认收到返回值与请求值一致
    public void submitCollect(CollectData collectData,
                              String requestId,
                              CollectCallback callback) {
        // ElbsSwitch.isOpen always returns false, so every submit method answers its callback
        // with the failure here.
        if (!ElbsSwitch.isOpen()) {
            Logger.d("ELBSLocation", "elbs not open.");
            if (callback != null) callback.onCollectFailed("采集POI失败，请稍后再试");
            return;
        }
        SWLocationClient sw = SWLocationClient.getInstance();
        // A missing id, client or callback returns with no callback at all. The closed-switch case
        // above differs: it reports failure whenever a callback is given.
        if (TextUtils.isEmpty(requestId) || sw == null || callback == null) {
            Logger.d("ELBSLocation", "collect data invalid.");
            return;
        }
        // The request is recorded before the submit, so any listener answer to this submit finds
        // it in place.
        setRequest(requestId, callback);
        boolean success = sw.submitCollectDataUI(collectData);
        // False means the client did not accept the data. The failure is reported at once, and the
        // stored request stays set.
        if (!success) {
            callback.onCollectFailed("采集POI失败，请稍后再试");
        }

    }

    /**
     * Follows the same flow as submitCollect: check the switch, return silently on invalid input,
     * record the request, then report failure at once if deleteCollectDataUI returns false.
     */
    public void submitDelete(DeleteData deleteData,
                             String requestId,
                             CollectCallback callback) {
        if (!ElbsSwitch.isOpen()) {
            Logger.d("ELBSLocation", "elbs not open.");
            if (callback != null) callback.onDeleteFailed("删除POI失败，请稍后再试");
            return;
        }
        SWLocationClient sw = SWLocationClient.getInstance();
        if (TextUtils.isEmpty(requestId) || sw == null || callback == null) {
            Logger.d("ELBSLocation", "delete data invalid.");
            return;
        }
        setRequest(requestId, callback);
        boolean success = sw.deleteCollectDataUI(deleteData);
        if (!success) {
            callback.onDeleteFailed("删除POI失败，请稍后再试");
        }
    }

    /**
     * Follows the same flow as submitCollect, using queryCollectDataUI and the query failure
     * callback.
     */
    public void submitQuery(QueryData queryData,
                            String requestId, CollectCallback callback) {
        if (!ElbsSwitch.isOpen()) {
            Logger.d("ELBSLocation", "elbs not open.");
            if (callback != null) callback.onQueryFailed("查询POI失败，请稍后再试");
            return;
        }
        SWLocationClient sw = SWLocationClient.getInstance();
        if (TextUtils.isEmpty(requestId) || sw == null || callback == null) {
            Logger.d("ELBSLocation", "query data invalid.");
            return;
        }
        setRequest(requestId, callback);
        boolean success = sw.queryCollectDataUI(queryData);
        if (!success) {
            callback.onQueryFailed("查询POI失败，请稍后再试");
        }

    }


    /**
     * Unlike the submit methods, a closed switch gives the callback no answer at all.
     */
    public void startLocation(LocationCallback callback) {
        if (!ElbsSwitch.isOpen()) {
            Logger.d("ELBSLocation", "elbs not open.");
            return;
        }
        asyncRequestLocation(callback);
    }

    /**
     * Skips the switch check that startLocation makes, and replaces locationCallback before
     * anything else.
     */
    public void asyncRequestLocation(LocationCallback callback) {
        locationCallback = callback;
        try {
            // own lets the consumer compare against its own subscription, because a later call may
            // reassign disposable before this one finishes.
            final io.reactivex.disposables.Disposable[] own = new io.reactivex.disposables.Disposable[1];
            own[0] = disposable = RxThreads.subscribeAsyncDelayed(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                            boolean success;
                            try {
                                // Only whether the client accepted scene recognition is emitted
                                // here. The location itself reaches this class only through
                                // onLocationSuccess.
                                success = SWLocationClient.getInstance().sceneRecognizeUI();
                            } catch (Exception e1) {
                                Logger.d("ELBSLocation", "asyncRequestLocation error.");
                                // Any exception, including one from a null client instance,
                                // becomes false, so the consumer still reports failure.
                                success = false;
                            }
                            e.onNext(success);
                            e.onComplete();
                        }
                    }, new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // A false result sends onError(-1, "定位失败"). A true or null result
                            // sends nothing here, leaving the outcome to the listener methods.
                            if (aBoolean != null && !aBoolean) {
                                if (callback != null) {
                                    callback.onError(-1, "定位失败");
                                }
                            }
                            //定位请求完成以后，取消订阅
                            if (disposable == own[0]) {
                                // Disposes only when this request's subscription is still the
                                // current one.
                                cancelSubscription();
                            }
                        }
                    }
                    , 0);
        } catch (Exception e) {
            // Errors while creating the subscription are only logged, and locationCallback has
            // already been replaced by then.
            Logger.e("ELBSLocation", "asyncRequestLocation error.");
        }
    }

    @Override
    public void onCollectError(int errcode, String errstr) {
        if (isRequestStale()) {
            return;
        }
        callback.onCollectFailed(errstr);
    }

    @Override
    public void onCollectSuccess(int errcode, String errstr, CollectResponseData collectRespData) {
        if (isRequestStale()) {
            return;
        }
        // A null response or an empty point list is reported as a failure carrying the client's
        // message.
        if (collectRespData == null || ResourceUtils.isEmpty(collectRespData.getCollectPoints())) {
            callback.onCollectFailed(errstr);
            return;
        }
        // Only the first collected point is used.
        CollectPoint point = collectRespData.getCollectPoints().get(0);
        Logger.d("ELBSLocation", "onCollectPointSuccess:" + point.toString());
        // Address, POI name and collector come from the caller's original request; code,
        // coordinates and position id come from the response. Without the original request, the
        // answer is reported as a failure.
        SWCollectReqData collectReq = callback.getCollectRequest();
        if (collectReq != null) {
            SWCollectRespData resp = new SWCollectRespData();
            resp.address = collectReq.address;
            resp.poiName = collectReq.poiName;
            resp.cpCode = point.getCpCode();
            resp.lat = point.getLatitude();
            resp.lng = point.getLongitude();
            resp.positionId = collectRespData.getPoiId();
            resp.collectorId = collectReq.collectorId;
            Logger.d("ELBSLocation", "onCollectRespSuccess:" + resp.toString());
            callback.onCollectResponse(resp);
        } else {
            callback.onCollectFailed(errstr);
        }

    }

    @Override
    public void onDeleteError(int errcode, String errstr) {
        if (isRequestStale()) {
            return;
        }
        callback.onDeleteFailed(errstr);

    }

    @Override
    public void onDeleteSuccess(int errcode, String errstr, DeleteResponseData deleteResponseData) {
        if (isRequestStale()) {
            return;
        }
        // Any non-null response counts as success, and its contents are not read.
        if (deleteResponseData != null) {
            callback.onDeleteResponse();
        } else {
            callback.onDeleteFailed(errstr);
        }
    }


    /**
     * Location events skip the staleness check and go to the current locationCallback, if there is
     * one.
     */
    @Override
    public void onError(int errcode, String errstr) {
        if (locationCallback != null) {
            locationCallback.onError(errcode, errstr);
        }
    }

    @Override
    public void onLocationSuccess(int errcode, String errstr, LocationData locationData) {
        if (locationCallback != null) {
            locationCallback.onLocationSuccess(errcode, errstr, locationData);
        }
    }

    @Override
    public void onQueryError(int errcode, String errstr) {
        if (isRequestStale()) {
            return;
        }
        callback.onQueryFailed(errstr);
    }

    @Override
    public void onQuerySuccess(int errcode, String errstr,
                               QueryResponseData queryResponseData) {
        if (isRequestStale()) {
            return;
        }
        // The list is passed on as it is, even when it is null or empty; only non-empty lists are
        // logged.
        if (queryResponseData != null) {
            List<CollectQueryData> list = queryResponseData.getCollectList();
            SWQueryRespData resp = new SWQueryRespData();
            resp.queryData = list;
            if (!ResourceUtils.isEmpty(list)) {
                for (CollectQueryData data : list) {
                    Logger.d("ELBSLocation", "***&&*****onQuery***&&********:" + data.toString());
                }
            }
            callback.onQueryResponse(resp);
        } else {
            callback.onQueryFailed(errstr);
        }
    }

    public void onRelease() {
        // The request and callbacks are cleared outside the try, so later answers are dropped even
        // if unregistering throws.
        setRequest(null, null);
        locationCallback = null;
        try {
            if (ElbsSwitch.isOpen()) {
                SWLocationClient sw = SWLocationClient.getInstance();
                //注销回调
                sw.unregisterCollectListener();
                sw.unregisterDeleteListener();
                sw.unregisterQueryListener();
                sw.unregisterLocationListener();
                //先对位置服务进行stop
                sw.stop();
            }
            //退出，取消订阅
            cancelSubscription();
        } catch (Exception e) {
            Logger.e("ELBSLocation", "ELBS onStop exception:" + e.getMessage());
        }

    }

    /**
     * Initializes the client, registers this instance as all four listeners, then starts it.
     * Answers can reach the callbacks only after this has run.
     */
    public void onStart() {
        try {
            if (ElbsSwitch.isOpen()) {
                init(MelvenixApplication.getContext());
                SWLocationClient sw = SWLocationClient.getInstance();
                sw.registerCollectListener(this);
                sw.registerDeleteListener(this);
                sw.registerQueryListener(this);
                sw.registerLocationListener(this);
                sw.start();
            }
        } catch (Exception e) {
            Logger.e("ELBSLocation", "ELBS onStart exception:" + e.getMessage());
        }
    }

}
