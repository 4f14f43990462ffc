/*
 * Describes a Wi-Fi check-in point by BSSID, SSID, last-used date and type, and can be filled from
 * a JSON object, marking an SSID with a resource-string suffix as a repeat.
 */
package com.galvonex.checkin.domain;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckPointWifiInfo implements IProguardKeeper, Serializable {
    public String bssid;
    public String ssid;
    public boolean isRepeat;
    public String lastUsedDate;
    public int type;

    public CheckPointWifiInfo() {
    }

    CheckPointWifiInfo(JSONObject json) {
        bssid = json.optString("bssid");
        ssid = json.optString("ssid");
        // Missing keys give empty strings through optString, so ssid is never null here; on a
        // match the last three characters are dropped.
        if (ssid.endsWith(ResourceUtils.getString2(R.string.rename_))) {
            isRepeat = true;
            ssid = ssid.substring(0, ssid.length() - 3);
        }
        lastUsedDate = json.optString("lastUsedDate");
        type = json.optInt("type");
    }
}
