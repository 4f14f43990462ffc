/*
 * View model for the device search screen that drives the HpplayManager singleton and exposes its
 * results as LiveData. The constructor registers the mirror and connect listeners, startBrowse
 * registers a browse callback, and onCleared stops browsing and removes the listeners. Every
 * connect error, disconnect, mirror stop or mirror error posts a state with a null device, and a
 * successful connect posts the device as connected. Network changes set NORMAL or NO_WIFI. A
 * delayed handler message turns NORMAL into EMPTY if no devices have arrived after ten seconds.
 */
package com.galvonex.cast.home;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.galvonex.cast.wifi.AbsCastConnectViewModel;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.hpplay.HpplayManager;
import com.galvonex.hpplay.listener.BrowseCallback;
import com.galvonex.hpplay.listener.ConnectListenerAdapter;
import com.galvonex.hpplay.listener.MirrorCallbackAdapter;
import com.galvonex.hpplay.listener.OnConnectListener;
import com.galvonex.hpplay.listener.OnMirrorListener;

import java.util.List;

public class CastHomeViewModel extends AbsCastConnectViewModel {
    private static final String TAG = "CastHomeViewModel";
    /**
     * 设备列表
     */
    private MutableLiveData<List<LelinkServiceInfo>> devicesLiveData = new MutableLiveData<>();
    /**
     * 连接状态信息
     */
    private MutableLiveData<DeviceConnectionState> connectionStateLiveData = new MutableLiveData<>();
    /**
     * 其他状态
     */
    private MutableLiveData<StateInfo> stateLiveData = new MutableLiveData<>();
    /**
     * 连接监听
     */
    private OnConnectListener connectListener = new ConnectListener();
    /**
     * 浏览监听
     */
    private BrowseCallback browseListener = new BrowseListener();
    /**
     * 镜像监听
     */
    private OnMirrorListener mirrorListener = new MirrorListener();
    /**
     * 当10秒无设备时,切换为空状态回调
     */
    private Handler handler = new EmptyStateHandler();

    public CastHomeViewModel(Application application) {
        super(application);
        init();
    }

    private void setState(StateInfo state) {
        // Enum constants are singletons, so != compares identity, and setting the same state again
        // is skipped to avoid a repeat notification.
        if (stateLiveData.getValue() == null //注意枚举比较不使用equals()
            || stateLiveData.getValue() != state) {
            stateLiveData.setValue(state);
        }
    }

    /**
     * Scoped to the activity through ViewModelProviders, so repeated calls from the same activity
     * return the same instance.
     */
    public static CastHomeViewModel getInstance(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(CastHomeViewModel.class);
    }

    private void init() {
        HpplayManager.getInstance().addMirrorListener(mirrorListener);
        HpplayManager.getInstance().addConnectListener(connectListener);
    }

    /**
     * 开始连接设备
     *
     * @param activity 上下文
     * @param device   设备对象
     */
    public void connectDevice(Activity activity, LelinkServiceInfo device) {
        // Posts the device as not yet connected before the connect call, so the row shows
        // connecting until a listener reports the result.
        connectionStateLiveData.setValue(new DeviceConnectionState(device, false));
        HpplayManager.getInstance().connect(activity, device,false);
    }

    /**
     * 开始浏览设备
     */
    public void startBrowse() {
        HpplayManager.getInstance().browse(browseListener);
    }

    MutableLiveData<List<LelinkServiceInfo>> getDevicesLiveData() {
        return devicesLiveData;
    }

    MutableLiveData<DeviceConnectionState> getConnectionStateLiveData() {
        return connectionStateLiveData;
    }

    MutableLiveData<StateInfo> getStateLiveData() {
        return stateLiveData;
    }

    @Override
    protected void onNetworkChanged(boolean isConnected) {
        super.onNetworkChanged(isConnected);
        // Any pending empty check is dropped first, so at most one ten-second timer is pending.
        handler.removeCallbacksAndMessages(null);
        if (isConnected) {
            setState(StateInfo.NORMAL);
            // Message 1 fires after 10000 ms. EmptyStateHandler then sets EMPTY only if the device
            // list is still null or empty.
            handler.sendEmptyMessageDelayed(1, 10000);
        } else {
            setState(StateInfo.NO_WIFI);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Undoes what init and startBrowse registered on the shared manager, and drops any pending
        // empty check.
        HpplayManager.getInstance().stopBrowse();
        HpplayManager.getInstance().removeMirrorListener(mirrorListener);
        HpplayManager.getInstance().removeConnectListener(connectListener);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 连接监听
     */
    private class ConnectListener extends ConnectListenerAdapter {
        @Override
        public void onConnectError(OnConnectListener.Error error, String info) {
            super.onConnectError(error, info);
            connectionStateLiveData.setValue(new DeviceConnectionState(null, false));
        }

        @Override
        public void onConnected(LelinkServiceInfo lelinkServiceInfo) {
            super.onConnected(lelinkServiceInfo);
            connectionStateLiveData.setValue(new DeviceConnectionState(lelinkServiceInfo, true));
        }

        @Override
        public void onDisconnected(LelinkServiceInfo lelinkServiceInfo) {
            super.onDisconnected(lelinkServiceInfo);
            connectionStateLiveData.setValue(new DeviceConnectionState(null, false));
        }
    }

    /**
     * 镜像回调
     */
    private class MirrorListener extends MirrorCallbackAdapter {

        @Override
        public void onMirrorStop(LelinkServiceInfo info, OnMirrorListener.StopInfo stopInfo) {
            super.onMirrorStop(info, stopInfo);
            connectionStateLiveData.setValue(new DeviceConnectionState(null, false));
        }

        @Override
        public void onMirrorError(OnMirrorListener.ErrorInfo info) {
            super.onMirrorError(info);
            connectionStateLiveData.setValue(new DeviceConnectionState(null, false));

        }
    }

    /**
     * 浏览回调
     */
    private class BrowseListener implements BrowseCallback {

        @Override
        public void onSuccess(List<LelinkServiceInfo> infos) {
            // setValue is the main-thread LiveData setter. An empty list is still posted, but only
            // a non-empty one forces NORMAL.
            devicesLiveData.setValue(infos);

            if (!infos.isEmpty()) {
                setState(StateInfo.NORMAL);
            }
            Log.d(TAG, "onSuccess: begin");
            Log.d(TAG, "onSuccess: ip=" + NetworkUtils.getIpAddress(true));
            for (LelinkServiceInfo serviceInfo : infos) {
                Log.d(TAG, String.valueOf(serviceInfo.getIp()));
            }

            Log.d(TAG, "onSuccess: end");
        }

        @Override
        public void onFailure() {

        }
    }

    /**
     * 10秒无设备后回调,处理为空状态
     */
    private class EmptyStateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: Wi-Fi comes up and no browse result arrives within 10 s, so devicesLiveData
            // is still null and the state becomes EMPTY. If a list had arrived, NORMAL would stay.
            if (msg.what == 1 && (devicesLiveData.getValue() == null || devicesLiveData.getValue()
                    .isEmpty())) {
                setState(StateInfo.EMPTY);
            }
        }
    }
}
