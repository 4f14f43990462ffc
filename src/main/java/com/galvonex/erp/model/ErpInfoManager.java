/*
 * Keeps the user's ERP system and role in two stores, the account prefs under four string keys and
 * the shared Me object, plus a fetch time in TeamPrefs. fetchErpInfo asks the server for the role,
 * then on the main thread either writes the result into both stores or clears both. It then posts
 * an ErpInfoEvent on both the greenrobot EventBus and BusProvider. clear resets both stores and
 * the fetch time together.
 */
package com.galvonex.erp.model;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.erp.event.ErpInfoEvent;
import com.galvonex.erp.info.ErpRoleInfo;
import com.galvonex.erp.model.remote.GetRoleAndErpSymbolRequest;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

public final class ErpInfoManager {
    /**
     * Uses the same four keys that clearErpInfoPrefs nulls out.
     */
    public static void saveErpInfoToPrefs(ErpRoleInfo erpRoleInfo) {
        EmpAccountManager.getInstance().put("erpId", erpRoleInfo.getErpId());
        EmpAccountManager.getInstance().put("erpName", erpRoleInfo.getErpName());
        EmpAccountManager.getInstance().put("erpRoleId", erpRoleInfo.getErpRoleId());
        EmpAccountManager.getInstance().put("erpRoleName", erpRoleInfo.getErpRoleName());
    }

    /**
     * A fetch time of zero is written in place of the last recorded fetch.
     */
    public static void clearSyncTime() {
        TeamPrefs.setErpInfoFetchTime(0);
    }

    public static void clearErpInfoPrefs() {
        EmpAccountManager.getInstance().put("erpId", null);
        EmpAccountManager.getInstance().put("erpName", null);
        EmpAccountManager.getInstance().put("erpRoleId", null);
        EmpAccountManager.getInstance().put("erpRoleName", null);
    }

    public static void clearErpInfoMe() {
        Me.get().erpId = null;
        Me.get().erpName = null;
        Me.get().erpRoleId = null;
        Me.get().erpRoleName = null;
    }

    public static void saveErpInfoToMe(ErpRoleInfo erpRoleInfo) {
        Me.get().erpId = erpRoleInfo.getErpId();
        Me.get().erpName = erpRoleInfo.getErpName();
        Me.get().erpRoleId = erpRoleInfo.getErpRoleId();
        Me.get().erpRoleName = erpRoleInfo.getErpRoleName();
    }

    /**
     * Clears the in-memory copy, then the stored copy, then the fetch time.
     */
    public static void clear() {
        clearErpInfoMe();
        clearErpInfoPrefs();
        clearSyncTime();
    }

    /**
     * synchronized only covers building and subscribing the request; the response arrives later on
     * the main thread through observeOn. A positive fetchTimeStamp is stored as given, and zero or
     * less means the current time is used.
     */
    public static synchronized void fetchErpInfo(final long fetchTimeStamp) {
        NetworkManager.getInstance()
                .rxRequest(new GetRoleAndErpSymbolRequest())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ErpRoleInfo>>() {
                    @Override
                    public void accept(Response<ErpRoleInfo> erpRoleInfoResponse) {
                        ErpRoleInfo info = erpRoleInfoResponse.getResult();
                        // A null result changes nothing: no timestamp, no stores touched, no
                        // event.
                        if (info == null) {
                            return;
                        }

                        if (!TextUtils.isEmpty(info.getErpId())) {
                            if (fetchTimeStamp > 0) {
                                // A positive stamp goes to setErpFetchTimeStamp, while the else
                                // branch uses a different setter, setErpInfoFetchTime, with the
                                // current time.
                                TeamPrefs.setErpFetchTimeStamp(fetchTimeStamp);
                            } else {
                                TeamPrefs.setErpInfoFetchTime(System.currentTimeMillis());
                            }

                            // An id of "100" is handled like having no ERP: both stores are
                            // cleared and the id is nulled, so subscribers see a null erpId, not
                            // "100".
                            if (TextUtils.equals("100", info.getErpId())) {
                                clearErpInfoPrefs();
                                clearErpInfoMe();
                                info.setErpId(null);
                            } else {
                                saveErpInfoToPrefs(info);
                                saveErpInfoToMe(info);
                            }

                            // The same event object is posted to both buses so subscribers on
                            // either one receive it.
                            EventBus.getDefault().post(new ErpInfoEvent(info));
                            BusProvider.postOnMain(new ErpInfoEvent(info));
                        } else {
                            // An empty or null id clears both stores without recording a fetch
                            // time, and subscribers get a new ErpRoleInfo whose fields are all
                            // null.
                            clearErpInfoPrefs();
                            clearErpInfoMe();
                            ErpRoleInfo temRoleInfo = new ErpRoleInfo();
                            temRoleInfo.setErpId(null);
                            EventBus.getDefault().post(new ErpInfoEvent(temRoleInfo));
                            BusProvider.postOnMain(new ErpInfoEvent(temRoleInfo));
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Request errors are dropped, so the stores keep their old values and no event
                    // is posted.
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }
}
