/*
 * Tracks the current Wi-Fi name for a cast-connect screen and emits UI events for it. The
 * constructor builds a connectivity receiver. It then either asks once for location permission or
 * reads the Wi-Fi state, and it subscribes to mirror events through HpplayManager. From Android P
 * the name is shown only with location permission and GPS on; otherwise it is reported hidden. The
 * activity observes the events, registers the receiver, and routes permission results to
 * LocationPermissionCallback. A mirror start sets mirrorConnected to true.
 */
package com.galvonex.cast.wifi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ResourceUtils.NetworkUtils;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.cast.home.ReceiverRegistry;
import com.galvonex.cast.home.WifiInfo;
import com.galvonex.hpplay.HpplayManager;
import com.galvonex.hpplay.listener.MirrorCallbackAdapter;
import com.galvonex.hpplay.listener.OnMirrorListener;
import com.galvonex.livedata.FilterLiveData;

import java.util.List;

public class AbsCastConnectViewModel extends AndroidViewModel {
    //wifi信息
    private MutableLiveData<WifiInfo> wifiInfo=new MutableLiveData<>();
    //权限申请事件
    private FilterLiveData<String[]> permissionRequest=new FilterLiveData<>();
    //打开gps
    private FilterLiveData<Boolean> gpsDialogEvent=new FilterLiveData<>();
    //未开启位置权限
    private FilterLiveData<Boolean> locationDialogEvent=new FilterLiveData<>();

    /**
     * Built in init; registering and unregistering it is left to the activity that binds this
     * model.
     */
    private ReceiverRegistry receiverRegistry;
    //镜像连接状态
    private MutableLiveData<Boolean> mirrorConnected=new MutableLiveData<>();

    private PermissionCallback permissionCallback=new LocationPermissionCallback();
    private OnMirrorListener mirrorListener=new MirrorListener();

    public AbsCastConnectViewModel(@NonNull Application application) {
        super(application);
        init();
    }

    /**
     * The receiver is only packaged with its filter here. Provider-change broadcasts are added
     * only from P, the same versions where the Wi-Fi name depends on location.
     */
    private void registerConnectivityReceiver() {
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        receiverRegistry = new ReceiverRegistry(receiver, filter);
    }

    //仅自动请求一次位置权限，后续由用户自行开启
    private boolean requestLocationPermissionIfNeeded() {
        // Returns true only on P or later, when the one-time preference is not yet marked and
        // Wi-Fi is connected. The preference is marked before the request is posted, so each later
        // call returns false. Callers skip refreshWifiInfo on true, because the permission
        // callback sets wifiInfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!AppPrefs.isAutoRequestPermissionWhenCast() && NetworkUtils.isWifiConnected()) {
                AppPrefs.markAutoRequestPermissionWhenCast();
                permissionRequest.setValue(PermissionConstants.LOCATION);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * There are three outcomes: noWifi when not on Wi-Fi, nameHidden on P or later without
     * permission or GPS, and withName in every other case.
     */
    private void refreshWifiInfo(){
        if(NetworkUtils.isWifiConnected()){
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.P ){
                //如果没有权限或者没有打开位置服务，认为没有名称
                if(!PermissionUtils.hasPermissions(getApplication(), PermissionConstants.LOCATION)
                        || ! ResourceUtils.isGpsEnabled(getApplication())){
                    wifiInfo.setValue(WifiInfo.nameHidden());
                    return;

                }
            }
            String name=NetworkUtils.getWifiName();
            wifiInfo.setValue(WifiInfo.withName(name));
        }else{
            wifiInfo.setValue(WifiInfo.noWifi());
        }
    }

    /**
     * The registry is built first, so getReceiverRegistry is non-null by the time an activity
     * binds this model.
     */
    private void init() {
        registerConnectivityReceiver();
        if(!requestLocationPermissionIfNeeded()){
            refreshWifiInfo();
        }
        // Paired with removeMirrorListener in onCleared; without that, the manager would keep this
        // model reachable.
        HpplayManager.getInstance().addMirrorListener(mirrorListener);
    }

    /**
     * Empty hook for subclasses. It is called on each connectivity broadcast with whether Wi-Fi is
     * connected.
     */
    protected void onNetworkChanged(boolean isConnected){

    }


    /**
     * Only one action is taken per call, checked in order: request permission, then ask for GPS,
     * then refresh. Unlike refreshWifiInfo, this check has no SDK version test.
     */
    public void onWifiRefreshRequested(){
        if (!PermissionUtils.hasPermissions(getApplication(), PermissionConstants.LOCATION)) {
            //请求位置权限
            permissionRequest.setValue(PermissionConstants.LOCATION);
        } else if (!ResourceUtils.isGpsEnabled(getApplication())) {
            //提示打开gps
            gpsDialogEvent.setValue(true);
        }else{
            refreshWifiInfo();
        }
    }

    public MutableLiveData<WifiInfo> getWifiInfo() {
        return wifiInfo;
    }

    FilterLiveData<String[]>  getPermissionRequest() {
        return permissionRequest;
    }

    FilterLiveData<Boolean> getGpsDialogEvent() {
        return gpsDialogEvent;
    }

    FilterLiveData<Boolean>  getLocationDialogEvent() {
        return locationDialogEvent;
    }


    MutableLiveData<Boolean> getMirrorConnected() {
        return mirrorConnected;
    }

    PermissionCallback getPermissionCallback() {
        return permissionCallback;
    }

    ReceiverRegistry getReceiverRegistry(){
        return receiverRegistry;
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        HpplayManager.getInstance().removeMirrorListener(mirrorListener);
    }

    /**
     * Both results set wifiInfo. A grant with GPS off gives a hidden name plus the GPS dialog, and
     * a denial gives a hidden name plus the dialog that leads to app settings.
     */
    private class LocationPermissionCallback implements PermissionCallback {
        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            if (ResourceUtils.isGpsEnabled(getApplication())) {
                String name = NetworkUtils.getWifiName();
                wifiInfo.setValue(WifiInfo.withName(name));
            } else {
                wifiInfo.setValue(WifiInfo.nameHidden());
                //开启gps
                gpsDialogEvent.setValue(true);
            }
        }
        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            wifiInfo.setValue(WifiInfo.nameHidden());
            //是否打开位置权限
            locationDialogEvent.setValue(true);

        }
    }

    private class MirrorListener extends MirrorCallbackAdapter {
        @Override
        public void onMirrorStart(LelinkServiceInfo lelinkServiceInfo) {
            super.onMirrorStart(lelinkServiceInfo);
            // Every mirror start emits true, which the activity treats as a successful connection.
            mirrorConnected.setValue(true);
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same once-only permission check as init, so only the first Wi-Fi connection
            // on P or later can trigger an automatic request.
            if(TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())){
                if(!requestLocationPermissionIfNeeded()){
                    refreshWifiInfo();
                }
                onNetworkChanged(NetworkUtils.isWifiConnected());
            }else if(TextUtils.equals(LocationManager.PROVIDERS_CHANGED_ACTION,intent.getAction())){
                // A provider change that leaves GPS off is ignored. When GPS is on, the name is
                // refreshed and false is sent to dismiss the "cast_gps" dialog.
                if(ResourceUtils.isGpsEnabled(getApplication())){
                    refreshWifiInfo();
                    gpsDialogEvent.setValue(false);
                }
            }
        }
    }
}
