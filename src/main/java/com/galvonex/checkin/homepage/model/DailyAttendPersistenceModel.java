/*
 * Local storage for daily attendance, wrapping four database helpers: sign records, check-in
 * points, the sign config and offline signs. Most write methods catch any exception and only log
 * it, so callers cannot tell success from failure. The sign config is kept as Gson JSON of the
 * whole network bean and parsed back on load. The today filters pass each record's millisecond
 * time to DateUtils.isTodayDate.
 */
package com.galvonex.checkin.homepage.model;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.checkin.data.DASignConfigNetBean;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.data.database.DASignConfigDBData;
import com.galvonex.checkin.data.database.DASignData;
import com.galvonex.checkin.data.database.DASignHelper;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.data.database.DASignOfflineHelper;
import com.galvonex.checkin.data.database.DASignPointHelper;
import com.galvonex.checkin.data.database.DSignConfigOfflineHelper;
import com.galvonex.common.util.DateUtils;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DailyAttendPersistenceModel {
    private DASignHelper signHelper;
    private DASignPointHelper pointHelper;
    private DSignConfigOfflineHelper configHelper;
    private DASignOfflineHelper signOfflineHelper;

    public DailyAttendPersistenceModel(Context context) {
        signHelper = new DASignHelper(context, "");
        pointHelper = new DASignPointHelper(context);
        configHelper = new DSignConfigOfflineHelper(context, "");
        signOfflineHelper = new DASignOfflineHelper(context, "");
    }

    /**
     * A null bean, or one without a sign config, is not saved and the stored config stays.
     * Otherwise every stored config is deleted before the insert, so only this one remains for
     * loadSignConfig to read. The configId is stored beside the JSON.
     */
    void saveSignConfig(DASignConfigNetBean bean) {  //保存网络请求获取的签到信息
        if (configHelper == null || bean == null || bean.getSignConfig() == null) {
            Logger.d("DailyAttendPersistenceModel", "save sign config failed of init.");
            return;
        }
        configHelper.deleteAll();
        DASignConfigDBData configDBData = new DASignConfigDBData();
        configDBData.configData = GsonHolder.getDefaultGson().toJson(bean);
        configDBData.configId = bean.getSignConfig().getConfigId();
        configHelper.bulkInsert(configDBData);
    }

    void insertSign(DASignData signData) {
        try {
            signHelper.insert(signData);
            Logger.d("DailyAttendPersistenceModel", "insertSign success: data=" + signData.toString());
        } catch (Exception e) {
            Logger.d("DailyAttendPersistenceModel", "insertSign failed.");
        }
    }

    void deleteAllSigns() {
        try {
            signHelper.deleteAll();
            Logger.d("DailyAttendPersistenceModel", "deleteAllSignList success.");
        } catch (Exception e) {
            Logger.d("DailyAttendPersistenceModel", "deleteAllSignList failed.");
        }
    }

    /**
     * Returns null when nothing is stored, the JSON is empty or Gson cannot parse it; parse errors
     * are only logged.
     */
    DASignConfigNetBean loadSignConfig() {
        if (configHelper == null) {
            return null;
        }
        DASignConfigDBData data = configHelper.queryAll();
        if (data == null || TextUtils.isEmpty(data.configData)) return null;
        DASignConfigNetBean result = null;
        try {
            result = GsonHolder.getDefaultGson().fromJson(data.configData, DASignConfigNetBean.class);
        } catch (Exception e) {
            Logger.e("DailyAttendPersistenceModel", e.getMessage());
        }
        return result;
    }

    /**
     * Sorts the queried list in place by PointBean's own ordering; returns null when the helper is
     * missing.
     */
    public List<PointBean> getSortedPointList() {
        if (pointHelper == null) {
            return null;
        }
        List<PointBean> pointBeanList = pointHelper.queryAll();
        if (!ResourceUtils.isEmpty(pointBeanList)) {
            Collections.sort(pointBeanList);
        }
        return pointBeanList;
    }

    /**
     * Returns null only when the helper is missing; with no stored rows the result is an empty
     * list.
     */
    public List<DASignOfflineData> getTodaySignOffline() {
        if (signOfflineHelper == null) {
            return null;
        }
        List<DASignOfflineData> all = signOfflineHelper.queryAll();
        List<DASignOfflineData> todaySign = new ArrayList<>();
        if (all != null && all.size() > 0) {
            for (int i = 0; i < all.size(); i++) {
                DASignOfflineData signData = all.get(i);
                if (DateUtils.isTodayDate(new Date(signData.time))) {
                    todaySign.add(signData);
                }
            }
        }
        return todaySign;
    }

    /**
     * getTodaySigns returns null only when the helper is missing.
     */
    boolean hasTodaySigns() {
        return !ResourceUtils.isEmpty(getTodaySigns());
    }

    List<DASignData> getTodaySigns() {
        if (signHelper == null) return null;
        List<DASignData> all = signHelper.queryAll();
        List<DASignData> todaySign = new ArrayList<>();
        if (!ResourceUtils.isEmpty(all)) {
            for (int i = 0; i < all.size(); i++) {
                DASignData signData = all.get(i);
                if (DateUtils.isTodayDate(new Date(signData.time))) {
                    todaySign.add(signData);
                }
            }
        }
        return todaySign;
    }

    /**
     * Reads the unsorted list and is true only for a non-null list with at least one point.
     */
    boolean hasPoints() {
        List<PointBean> list = getPointList();
        return list != null && list.size() > 0;
    }

    /**
     * Delete and insert share one try, so if bulkInsert throws after deleteAll succeeded, the old
     * rows are already gone and the table stays empty.
     */
    void replaceSigns(List<DASignData> data) {
        try {
            signHelper.deleteAll();
            signHelper.bulkInsert(data);
            Logger.d("DailyAttendPersistenceModel", "insertSignList success: " + data.toString());
        } catch (Exception e) {
            Logger.d("DailyAttendPersistenceModel", "insertSignList failed.");
        }
    }

    /**
     * Same delete-then-insert order as replaceSigns, with the same outcome when the insert throws.
     */
    void replacePoints(List<PointBean> data) {
        try {
            pointHelper.deleteAll();
            pointHelper.bulkInsert(data);
            Logger.d("DailyAttendPersistenceModel", "insertPointList success.");
        } catch (Exception e) {
            Logger.d("DailyAttendPersistenceModel", "insertPointList failed.");
        }
    }

    List<PointBean> getPointList() {
        return pointHelper == null ? null : pointHelper.queryAll();
    }

    void insertSignOffline(DASignOfflineData offlineData) {
        try {
            signOfflineHelper.insert(offlineData);
            Logger.d("DailyAttendPersistenceModel", "insertSignOffline success.");
        } catch (Exception e) {
            Logger.d("DailyAttendPersistenceModel", "insertSignOffline failed.");
        }
    }

    void deleteSign(String recordId) {
        try {
            signHelper.delete(recordId);
            Logger.d("DailyAttendPersistenceModel", "deleteSign success: recordId=" + recordId);
        } catch (Exception e) {
            Logger.d("DailyAttendPersistenceModel", "deleteSign failed.");
        }
    }

    /**
     * Removes the row from the offline table, not from the regular sign table that deleteSign
     * uses.
     */
    void deleteOfflineSign(String recordId) {
        try {
            signOfflineHelper.delete(recordId);
            Logger.d("DailyAttendPersistenceModel", "deleteOfflineSign success: recordId=" + recordId);
        } catch (Exception e) {
            Logger.d("DailyAttendPersistenceModel", "deleteOfflineSign failed.");
        }
    }
}
