/*
 * Reports Wi-Fi status to the JS page as isWifi plus a list holding only the connected network's
 * ssid and bssid. All work runs in a UI-thread Runnable after handle marks the response pending,
 * and the result is sent at the Runnable's end, even after a JSON error.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.melvenix.android.config.AppConfig2;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.checkin.utils.CheckinDataUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiList extends BaseJsOperation {

    /**
     * Both are assigned on each run; list keeps the latest scan results, while the reply is built
     * from the connection info.
     */
    private WifiManager wifiManager = null;
    private List<ScanResult> list = null;

    public WifiList(Activity mActivity, Object... datas) {
        super(mActivity, datas);
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse response) throws Exception {
        response.setPending(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jobj = new JSONObject();
                JSONObject jobj2;
                boolean isSuccess = false;
                try {
                    // isWifi is the string "true" or "false", not a boolean.
                    if (AppConfig2.isWifiConnected()) {
                        jobj.put("isWifi", "true");
                    } else {
                        jobj.put("isWifi", "false");
                    }
                    wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // With Wi-Fi off, put with a null value removes the key, so the reply holds
                    // only isWifi and success is false.
                    if (!wifiManager.isWifiEnabled()) {
                        jobj.put("list", null);
                        isSuccess = false;
                    } else {
                        // A scan is requested and the current results are read straight away.
                        wifiManager.startScan();
                        list = wifiManager.getScanResults();

                        wifiManager.getConfiguredNetworks();
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        JSONArray jsonArray = new JSONArray();
                        jobj2 = new JSONObject();
                        String ssid = wifiInfo.getSSID();
                        // A quoted SSID loses its first and last characters: "\"Office\"" becomes
                        // Office; names shorter than 3 characters stay as they are.
                        if (!TextUtils.isEmpty(ssid) && ssid.length() >= 3) {
                            ssid = ssid.substring(1, ssid.length());
                            ssid = ssid.substring(0, ssid.length() - 1);
                        }
                        // The BSSID comes from CheckinDataUtils rather than wifiInfo, and the
                        // single entry is marked isLink "true".
                        String bssid = CheckinDataUtils.getCurrentBssid();
                        jobj2.put("ssid", ssid);
                        jobj2.put("bssid", bssid);
                        jobj2.put("isLink", "true");
                        jsonArray.put(jobj2);
                        jobj.put("list", jsonArray);
                        isSuccess = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WifiList.this.response.setSuccess(isSuccess);
                WifiList.this.response.setData(jobj);
                WifiList.this.response.sendResult();
            }
        });
    }

}
