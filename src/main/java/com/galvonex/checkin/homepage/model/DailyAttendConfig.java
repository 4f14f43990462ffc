/*
 * Holds the attendance sign configuration, starting from the copy loaded by the persistence model
 * and replacing it whenever the server returns a complete one. validateConfigVersion first asks
 * the server by version. Depending on the reply code it keeps the cache, reports invalid, or falls
 * back to a forced fetch whose result arrives in this object's own onConfigLoaded or
 * onConfigFailed. Each accepted configuration is saved, its version and sign-in interval are
 * written to TeamPrefs, and the listener gets fetch type 1. Failures give type 2 with the cached
 * configuration, which may be null, and the query methods return null, false or 0 when there is
 * none.
 */
package com.galvonex.checkin.homepage.model;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.DASignConfigDataBean;
import com.galvonex.checkin.data.DASignConfigNetBean;
import com.galvonex.checkin.data.DASignConfigNetWrapBean;
import com.galvonex.checkin.data.DAttAidPosition;
import com.galvonex.checkin.data.DGpsAttendSetsBean;
import com.galvonex.checkin.data.DWifiAttendSetsBean;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.CheckinHelper2;
import com.galvonex.log.Logger;

import java.util.List;

public class DailyAttendConfig implements CheckinHelper2.ConfigCallback {

    private static final String TAG = "j";

    /**
     * fetchType is 1 when a new configuration was just stored, and 2 when the fetch failed and
     * configNetBean is the previously cached one.
     */
    public interface SignConfigListener {
        void onConfigFetched(int fetchType, DASignConfigNetBean configNetBean);

        void onInvalid();
    }

    /**
     * The current configuration, loaded in the constructor and replaced only by a reply that
     * passed the completeness checks.
     */
    private DASignConfigNetBean netConfig;
    private DailyAttendPersistenceModel persistenceModel;
    private SignConfigListener listener;

    DailyAttendConfig(DailyAttendPersistenceModel persistenceModel,
                      SignConfigListener listener) {
        this.persistenceModel = persistenceModel;
        this.listener = listener;
        netConfig = persistenceModel.loadSignConfig();
    }

    private void notifyInvalid() {
        if (listener != null) {
            listener.onInvalid();
        }
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onConfigFetched(2, netConfig);
        }
    }

    /**
     * Null-safe entry point for every query below, so they all work before any configuration
     * exists.
     */
    private DASignConfigDataBean getSignConfigData() {
        DASignConfigDataBean configDataBean = null;
        if (null != netConfig) {
            configDataBean = netConfig.getSignConfig();
        }
        return configDataBean;
    }

    private void notifySuccess(DASignConfigNetBean configNetBean) {
        if (listener != null) {
            listener.onConfigFetched(1, configNetBean);
        }
    }

    /**
     * Callback of the forced fetch. A reply lacking data or its sign config counts as failure and
     * leaves the cache untouched. Otherwise the cache, the persisted copy and the preferences are
     * all updated before the listener hears success. Unlike the versioned path, an empty
     * cfgVersion is accepted here.
     */
    @Override
    public void onConfigLoaded(DASignConfigNetWrapBean wrapBean) {
        if (wrapBean == null || wrapBean.getData() == null || wrapBean.getData().getSignConfig() == null) {
            notifyFailure();
            return;
        }

        DASignConfigNetBean configNetBean = wrapBean.getData();
        netConfig = configNetBean;
        persistenceModel.saveSignConfig(configNetBean);

        TeamPrefs.setLastSignConfigVersion(configNetBean.getCfgVersion());
        TeamPrefs.setUserSignInInterval(configNetBean.getSignConfig().getSignInInterval());

        notifySuccess(configNetBean);
    }

    /**
     * True only when a configuration exists; the Wi-Fi decision over the configured Wi-Fi sets is
     * left to CheckinHelper2.isOnAttendWifi.
     */
    public boolean hasWifiSets() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        return null != signConfigDataBean && CheckinHelper2.isOnAttendWifi(signConfigDataBean.getWifiAttendanceSets());
    }

    boolean hasGpsSets() {
        return !ResourceUtils.isEmpty(getGpsAttendanceSets());
    }

    int getExtraRange() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        if (null != signConfigDataBean) {
            return signConfigDataBean.getExtraRange();
        }
        return 0;
    }

    boolean isClassicVersion() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        if (null != signConfigDataBean) {
            return signConfigDataBean.isClassicVersion();
        }
        return false;
    }

    boolean isNoGroup() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        if (null != signConfigDataBean) {
            return signConfigDataBean.isNoGroup();
        }
        return false;
    }

    public List<DWifiAttendSetsBean> getWifiAttendanceSets() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        return null == signConfigDataBean ? null : signConfigDataBean.getWifiAttendanceSets();
    }

    public List<DGpsAttendSetsBean> getGpsAttendanceSets() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        return null == signConfigDataBean ? null : signConfigDataBean.getGpsAttendanceSets();
    }

    public List<DAttAidPosition> getAttAidPositions() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        return null == signConfigDataBean ? null : signConfigDataBean.getAttAidPositions();
    }

    /**
     * Without a network, the listener immediately gets type 2 with the cache and no request is
     * made.
     */
    void validateConfigVersion(final String netId, String extId) {
        if (!CheckinDataUtils.isNetworkConnected()) {
            notifyFailure();
            return;
        }

        // 请求网络参数
        String version = TeamPrefs.getLastSignConfigVersion();
        // When the stored version is empty or the cache is missing, lacks a version or lacks its
        // sign config, the current formatted time is sent in place of the stored version.
        if (TextUtils.isEmpty(version)
                || netConfig == null
                || TextUtils.isEmpty(netConfig.getCfgVersion())
                || netConfig.getSignConfig() == null) {
            version = CheckinHelper2.formatCurrentTime();
        }

        CheckinHelper2.fetchConfigByVersion(netId, extId, version, new CheckinHelper2.ConfigCallback() {
            @Override
            public void onConfigLoaded(DASignConfigNetWrapBean netWrapBean) {
                if (null != netWrapBean) {
                    // Code 200 with a complete reply updates everything and stops. A 200 with an
                    // incomplete reply, 1001, any unlisted code and a null reply all continue to
                    // the forced fetch below.
                    int code = netWrapBean.getCode();
                    if (code == 200) {
                        DASignConfigNetBean configNetBean = netWrapBean.getData();
                        if (configNetBean != null && !TextUtils.isEmpty(configNetBean.getCfgVersion()) && configNetBean.getSignConfig() != null) {
                            netConfig = configNetBean;
                            persistenceModel.saveSignConfig(configNetBean);
                            TeamPrefs.setLastSignConfigVersion(configNetBean.getCfgVersion());
                            TeamPrefs.setUserSignInInterval(configNetBean.getSignConfig().getSignInInterval());
                            notifySuccess(configNetBean);
                            return;
                        }
                    } else if (code == 1000) {
                        // Code 1000 keeps a complete cache and reports it as type 2; with no
                        // usable cache it falls through to the forced fetch.
                        if (netConfig != null && !TextUtils.isEmpty(netConfig.getCfgVersion()) && netConfig.getSignConfig() != null) {
                            notifyFailure();
                            return;
                        }
                    } else if (code == 1001) {
                        // falls through to the forced fetch
                    } else if (code == -2) {
                        // -2 ends the flow with onInvalid and no further fetch, both here and in
                        // onConfigFailed.
                        notifyInvalid();
                        return;
                    }
                }

                // Passing this object routes the forced result to the outer onConfigLoaded and
                // onConfigFailed rather than to this anonymous callback.
                CheckinHelper2.fetchForceConfig(netId, extId, DailyAttendConfig.this);
            }

            @Override
            public void onConfigFailed(int errorCode, String error) {
                Logger.d(TAG, "validate config version errCode =" + errorCode + ",errMsg =" + error);
                // A versioned-request failure other than -2 still leads to one forced fetch; that
                // fetch's own failure ends in the outer onConfigFailed.
                if (errorCode == -2) {
                    notifyInvalid();
                } else {
                    CheckinHelper2.fetchForceConfig(netId, extId, DailyAttendConfig.this);
                }
            }
        });
    }

    public String getConfigId() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        return null == signConfigDataBean ? null : signConfigDataBean.getConfigId();
    }

    boolean isComposite() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        if (null != signConfigDataBean) {
            return signConfigDataBean.isComposite();
        }
        return false;
    }

    public boolean isCrmVip() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        if (null != signConfigDataBean) {
            return signConfigDataBean.isCrmVip();
        }
        return false;
    }

    boolean isNeedFaceRecognitionInner() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        if (null != signConfigDataBean) {
            return signConfigDataBean.isNeedFaceRecognitionInner();
        }
        return false;
    }

    boolean isNeedPhotoInner() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        if (null != signConfigDataBean) {
            return signConfigDataBean.isNeedPhotoInner();
        }
        return false;
    }

    boolean isOpenExtraPicture() {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        if (null != signConfigDataBean) {
            return signConfigDataBean.isOpenExtraPicture();
        }
        return false;
    }

    boolean isInGpsArea(double lat, double lng) {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        // Both area checks are false without a configuration. The range test itself is done by
        // CheckinHelper2 against the GPS sets, and isInAnyAttendArea also passes the aid positions
        // and the owner id.
        return null != signConfigDataBean && CheckinHelper2.isInGpsRange(lat, lng, signConfigDataBean.getGpsAttendanceSets());
    }

    public boolean isInAnyAttendArea(String topOWnerId) {
        DASignConfigDataBean signConfigDataBean = getSignConfigData();
        return null != signConfigDataBean && CheckinHelper2.isInAttendAidPosition(signConfigDataBean.getGpsAttendanceSets(), signConfigDataBean.getAttAidPositions(), topOWnerId);
    }

    /**
     * End of the forced path: any failure reports type 2 with the cached configuration, with no
     * retry.
     */
    @Override
    public void onConfigFailed(int errorCode, String error) {
        Logger.d(TAG, "fetch config force errCode =" + errorCode + ",errMsg =" + error);

        notifyFailure();
    }

}
