/*
 * Loads today's sign records and check points from the server, copies them into in-memory
 * synchronized lists, saves them through DailyAttendPersistenceModel and reports through one
 * SignListCallback. getSignList is the entry point: a forced refresh while connected goes straight
 * to the request, otherwise checkCacheAndLoad fetches only when a pushed config-update flag is set
 * or the store holds neither signs nor points. The callback gets false both when offline and when
 * stored data is kept instead of fetching, and true after any successful parse.
 */
package com.galvonex.checkin.homepage.model;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.DASignListNetBean;
import com.galvonex.checkin.data.DAttendNetBean;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.data.database.DASignData;
import com.galvonex.checkin.intelligent.SmartAttendManager;
import com.galvonex.checkin.request.DAttendSignListRequest;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 打卡主页——获取签到列表，解析存起来，然后回调
 */
public class DailySignListModel {

    public interface SignListCallback {
        void onResult(boolean success);
    }

    private DASignListNetBean signListData;
    private Context mContext;
    /**
     * Returned directly by getSigns, so callers see later replacements; iterating it needs a lock
     * on the list itself.
     */
    private List<DAttendNetBean> signs = Collections.synchronizedList(new ArrayList<DAttendNetBean>()); // 签到记录
    private List<PointBean> points = Collections.synchronizedList(new ArrayList<PointBean>());
    /**
     * Supplies the cache checks and receives the saved signs and points.
     */
    private DailyAttendPersistenceModel persistenceModel;

    DailySignListModel(Context context, DailyAttendPersistenceModel model) {
        mContext = context;
        persistenceModel = model;
    }

    /**
     * 根据网络和本地缓存状态决定是否从服务器获取签到记录
     */
    private void checkCacheAndLoad() {
        // When offline, false is reported and neither the store nor the prefs flag is touched.
        if (!NetworkUtils.isConnected()) {
            if (null != callback) {
                callback.onResult(false);
            }
            return;
        }
        if (UserPrefs.isUserCheckinConfigUpdateFromMsgcmd()) {
            // The flag is cleared before sending, so the next call falls back to the cache check
            // even if this request fails.
            UserPrefs.setUserCheckinConfigUpdateFromMsgcmd(false);
            sendGetSignListRequest();
            return;
        }
        boolean hasSigns = persistenceModel.hasTodaySigns();
        boolean hasPoints = persistenceModel.hasPoints();
        // Any stored signs or points count as cache; a fetch happens only when both are missing.
        if (!hasSigns && !hasPoints) {
            sendGetSignListRequest();
        } else {
            if (null != callback) {
                callback.onResult(false);
            }
        }
    }

    private void sendGetSignListRequest() {
        Logger.i("DailyAttendSignListModel", "sendGetSignListRequest()");
        // The forced path reaches here after only NetworkUtils.isConnected, so this second check
        // can still report false.
        if (!CheckinDataUtils.isNetworkConnected()) {
            if (null != callback) {
                callback.onResult(false);
            }
            return;
        }
        // This local callback shadows the field, so the listener is reached through
        // DailySignListModel.this.callback.
        Response.ResponseCallback<JSONObject> callback = new Response.ResponseCallback<JSONObject>() {
            @Override
            protected boolean isCanceled() { // Context 是否被回收
                return ActivityUtils.isContextFinishing(mContext);
            }

            @Override
            protected void onSuccess(JSONObject data) {
                handleResponse(data);
            }

            protected void handleResponse(JSONObject data) {
                try {
                    signListData = GsonHolder.getDefaultGson().fromJson(data.toString(), DASignListNetBean.class);
                    parseSignList();
                } catch (JsonSyntaxException e) {
                    Logger.i("DailyAttendSignListModel", "签到明细 拉取签到数据失败");
                    if (null != DailySignListModel.this.callback) {
                        DailySignListModel.this.callback.onResult(false);
                    }
                    return;
                }
                // Runs only after a successful parse; a response without a data block still
                // reports true, with lists and store left as they were.
                saveSignList();
                if (null != DailySignListModel.this.callback) {
                    DailySignListModel.this.callback.onResult(true);
                }
            }

            @Override
            protected void onFail(NetworkException exception) {
                Logger.i("DailyAttendSignListModel", "签到明细 拉取签到数据失败");
                if (null != DailySignListModel.this.callback) {
                    DailySignListModel.this.callback.onResult(false);
                }
            }
        };
        DAttendSignListRequest requestAll = new DAttendSignListRequest(callback);
        NetworkManager.getInstance().sendRequest(requestAll);
    }

    private void parseSignList() { //解析服务器签到数据
        if ((signListData == null) || (signListData.getData() == null)) {
            return;
        }
        // A missing or empty signs array clears the in-memory signs.
        if (!ResourceUtils.isEmpty(signListData.getData().getSigns())) {
            signs.clear();
            signs.addAll(signListData.getData().getSigns());
        } else {
            signs.clear();
        }
        // An empty points array keeps the old points; for example signs=[] and points=[] clears
        // signs, keeps points and logs an error.
        if (!ResourceUtils.isEmpty(signListData.getData().getPoints())) {
            points.clear();
            points.addAll(signListData.getData().getPoints());
        } else {
            Logger.e("DailyAttendSignListModel", "parseSignList occur exception.");
        }
    }

    /**
     * 将签到列表数据保存，保存在本地
     */
    private void saveSignList() {
        if ((signListData == null) || (signListData.getData() == null)) {
            return;
        }
        if (persistenceModel == null) {
            return;
        }
        // A non-null signs list replaces all stored signs, so an empty array empties the store
        // while a null one leaves it alone.
        if (signListData.getData().getSigns() != null) {
            persistenceModel.deleteAllSigns();
            List<DASignData> saveList = new ArrayList<>();
            // Copies only these fields of each record into DASignData.
            for (DAttendNetBean s : signListData.getData().getSigns()) {
                DASignData temp = new DASignData();
                temp.feature = s.getFeature();
                temp.featureDetail = s.getFeatureDetail();
                temp.time = s.getTime();
                temp.photoIds = s.getPhotoIds();
                temp.clockInType = s.getClockInType();
                temp.recordId = s.getRecordId();
                temp.pointId = s.getPointId();
                temp.pointIndex = s.getPointIndex();
                temp.pointType = s.getPointType();
                saveList.add(temp);
            }
            persistenceModel.replaceSigns(saveList);
        }
        // Stored points are replaced only when the array is non-empty, matching parseSignList.
        if (signListData.getData().getPoints() != null && signListData.getData().getPoints().size() > 0) {
            List<PointBean> points = signListData.getData().getPoints();
            persistenceModel.replacePoints(points);
        }
        // Reloads SmartAttendManager from the store each time a data block was present and the
        // persistence model exists.
        SmartAttendManager.getInstance().loadPoints(persistenceModel);
    }

    private SignListCallback callback;

    public void setCallback(SignListCallback callback) {
        this.callback = callback;
    }

    List<DAttendNetBean> getSigns() {
        return signs;
    }

    List<PointBean> getPoints() {
        return points;
    }

    void getSignList(boolean forceRefresh) {
        Logger.i("DailyAttendSignListModel", "getSignList() : " + forceRefresh);
        // Without a connection a forced refresh falls back to checkCacheAndLoad, which then
        // reports false.
        if (forceRefresh && NetworkUtils.isConnected()) {
            sendGetSignListRequest();
        } else {
            checkCacheAndLoad();
        }
    }
}
