/*
 * Builds the parameters for a request that registers this Android device's push token with the
 * server, using request type 1 and the path /registerAndroidDeviceToken.action. Callers set the
 * fields through the setters before the request is sent. getParams reads them at send time,
 * together with the user's current notification sound and vibration preferences.
 */
package com.galvonex.account;

import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class AccountRequest extends NetRequest {

    private String openToken;

    private String appClientId;
    private String deviceId;

    /**
     * Starts as an empty string rather than null, so an empty value is sent when setDeviceToken is
     * never called.
     */
    private String deviceToken = "";

    private String deviceModel;

    private String deviceTokenType;

    private boolean preferenceBuiltin;

    @Override
    public NameValuePair[] getParams() {
        // deviceTokenVer is fixed at 1. The two foreground flags are read from UserPrefs on every
        // call and turned into "true" or "false" text by concatenation, so a changed preference
        // shows up in the next request that is built.
        return NameValuePair
                .of("openToken", openToken)
                .of("appClientId", appClientId)
                .of("deviceId", deviceId)
                .of("deviceToken", deviceToken)
                .ofBoolean("preferenceBuiltin", preferenceBuiltin)
                .ofInt("deviceTokenVer", 1)
                .of("phoneModel", deviceModel)
                .of("isPassThrough", passThroughFlag())
                .of("deviceTokenType", deviceTokenType)
                .of("isForegroundNotice", UserPrefs.isNotifyVoice()+"")
                .of("isForegroundVibrate", UserPrefs.isNotifyVibration()+"")
                .toArray();
    }

    // 透传消息始终关闭
    private String passThroughFlag() {
        return "false";
    }

    @Override
    public void initRequest() {
        setTypeAndPath(1, "/registerAndroidDeviceToken.action");
    }

    /**
     * Stores the flag that is sent under the preferenceBuiltin key.
     */
    public void setPushEnabled(boolean preferenceBuiltin) {
        this.preferenceBuiltin = preferenceBuiltin;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Sent to the server under the key phoneModel.
     */
    public void setModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * Sent to the server as deviceTokenType.
     */
    public void setVendor(String deviceTokenType) {
        this.deviceTokenType = deviceTokenType;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }
}
