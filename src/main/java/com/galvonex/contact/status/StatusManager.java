/*
 * Singleton that fetches work statuses from the server and writes them into the encrypted
 * PersonCacheItem table, keeping the current user's Me record in step. requestUserStatus fetches
 * changes since lastUpdateTime on an io thread; a list whose first entry has personId "000000" is
 * treated as a system default and written only into rows lacking a status, otherwise each entry
 * updates its own row through saveStatusList. requestStatusByPersonId refreshes one person and
 * posts PersonStatusChangedEvent. A static loading flag makes requestUserStatus skip new bulk
 * requests while one is running.
 */
package com.galvonex.contact.status;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.event.PersonStatusChangedEvent;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.model.Me;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.contact.status.requests.GetOneUserStatusRequest;
import com.galvonex.contact.status.requests.GetUserStatusRequest;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.RxThreads;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatusManager {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile StatusManager instance = null;

    private static AtomicBoolean loading = new AtomicBoolean(false);

    private StatusManager() {
    }

    public static StatusManager getInstance() {
        if (instance == null) {
            synchronized (StatusManager.class) {
                if (instance == null)
                    instance = new StatusManager();
            }
        }
        return instance;
    }

    /**
     * 根据第一条数据的personId判断是否为系统下发的状态
     */
    private boolean isSystemStatus(List<StatusInfo> list) {
        // Only the first entry decides; requestUserStatus calls this only with a non-empty list.
        StatusInfo info = list.get(0);
        if ((info != null) && (!TextUtils.isEmpty(info.getPersonId()))) {
            return info.getPersonId().equals("000000");
        } else {
            return false;
        }
    }

    /**
     * 为尚未保存工作状态的已同步人员写入该状态
     */
    private boolean updateEmptyWorkStatus(String status) {
        // An empty status means nothing to write and counts as success.
        if (TextUtils.isEmpty(status)) return true;

        SQLiteDatabase pdb = SwitchableDatabase.getInstance().getCipherDatabase();
        try {
            pdb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("workStatusJson", status);
            // Skips personId XT-10000, requires bit 0 of status and sychFlag = 1, and touches only
            // rows whose workStatusJson is null or empty, so statuses already stored are not
            // overwritten.
            pdb.update("PersonCacheItem", values, "personId != 'XT-10000' and ((status)&1)==1 and sychFlag=1 and (workStatusJson is null or workStatusJson = '')", null);
            pdb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Ending the transaction without setTransactionSuccessful rolls it back, so an
            // exception in update leaves the table unchanged.
            try {
                if (pdb != null && pdb.inTransaction()) {
                    pdb.endTransaction();
                }
            } catch (Exception ex) {

            }
        }

    }

    /**
     * 请求服务器数据
     * 请求进行中时不会再次发起请求
     *
     * @param updateTime     更新时间
     * @param lastUpdateTime 最后更新的时间
     * @param type           类型
     */
    public void requestUserStatus(final long updateTime, final long lastUpdateTime, final String type) {
        // While a request is running the call returns at once and its updateTime is never
        // recorded.
        if (loading.get()) {
            return;
        } else {
            loading.set(true);
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> observableEmitter) throws Exception {
                    GetUserStatusRequest request = new GetUserStatusRequest(null);
                    request.setLastUpdateTime(lastUpdateTime);
                    request.setType(type);
                    Response response = NetworkManager.getInstance().performRequest(request);
                    if (response != null && response.isSuccess()) {
                        List<StatusInfo> list = (List<StatusInfo>) response.getResult();
                        if (list != null && !(list.isEmpty())) {
                            if (isSystemStatus(list)) {
                                StatusInfo info = list.get(0);
                                boolean success = false;
                                if (info != null && !TextUtils.isEmpty(info.getJsonObject())) {
                                    success = updateEmptyWorkStatus(info.getJsonObject());
                                }
                                // The system-status branch reports success only when the JSON was
                                // non-empty and the update committed.
                                observableEmitter.onNext(success);
                                observableEmitter.onComplete();
                                return;
                            }
                            if (saveStatusList(list)) {
                                observableEmitter.onNext(true);
                                observableEmitter.onComplete();
                                return;
                            }
                        }
                    }
                    observableEmitter.onNext(false);
                    observableEmitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    // Cleared on the main thread once the single result arrives, whether it is
                    // true or false.
                    loading.set(false);
                    // A false result leaves the stored time as it was, so the next request asks
                    // again from the earlier lastUpdateTime.
                    if (isSuccess) {
                        //存入数据库成功才更新时间
                        UserPrefs.setStatusLastUpdateTime(updateTime);
                    }
                }
            });
        }
    }

    /**
     * 将数据存入数据库中
     *
     * @param list 数据集合
     * @return boolean
     */
    public boolean saveStatusList(List<StatusInfo> list) {
        // Null or empty input is a no-op that counts as success.
        if (list == null || list.isEmpty()) {
            return true;
        }

        SQLiteDatabase pdb = SwitchableDatabase.getInstance().getCipherDatabase();
        try {
            pdb.beginTransaction();
            // All rows are written in one transaction, so an exception on any row rolls back every
            // row and returns false.
            for (StatusInfo it : list) {
                //更新当前用户的状态
                if (TextUtils.equals(it.getPersonId(), Me.get().id)) {
                    Me.get().setWorkStatusJson(it.getJsonObject());
                }

                ContentValues values = new ContentValues();
                values.put("personId", it.getPersonId());
                values.put("workStatusJson", it.getJsonObject());
                // This is an update, not an insert, so persons without a cached row are left out.
                pdb.update("PersonCacheItem", values, "personId = ?", new String[]{it.getPersonId()});
            }
            pdb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (pdb != null && pdb.inTransaction()) {
                    pdb.endTransaction();
                }
            } catch (Exception ex) {

            }
        }
    }

    public void requestStatusByPersonId(final String personId) {
        // Blank ids and ids ending with AppConfig.extSuffix are not requested.
        if (TextUtils.isEmpty(personId) || personId.endsWith(AppConfig.extSuffix)) {
            return;
        }

        RxThreads.subscribeAsyncIgnoreResult(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> observableEmitter) throws Exception {
                GetOneUserStatusRequest request = new GetOneUserStatusRequest(null);
                request.setPersonIds(personId);
                Response response = NetworkManager.getInstance().performRequest(request);
                if (response != null && response.isSuccess()) {
                    List<StatusInfo> list = (List<StatusInfo>) response.getResult();
                    if (list != null && !list.isEmpty()) {
                        // The event below is posted after this call whatever saveStatusList
                        // returns.
                        saveStatusList(list);
                        //通知该人员状态已更新
                        BusProvider.postOnMain(new PersonStatusChangedEvent(personId));
                    }
                }
            }
        });
    }
}
