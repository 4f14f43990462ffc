/*
 * Sends the screenshot switch setting as two string flags that start at "0". The flags go out both
 * in the JSON body and as form parameters. They are changed through setters, and equals, hashCode
 * and toString all read them through the getters, so two requests with the same flags compare
 * equal.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * 设置截屏开关
 */
public class SetScreenShotReq extends NetRequest {

    private String openSwitch;
    private String hasPop;

    public SetScreenShotReq() {
        openSwitch = "0";
        hasPop = "0";
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/securitycenter/user/setScreen.json");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // The key is openSwith, spelled the same way in getParams, so the body and the parameters
        // carry one name.
        json.put("openSwith", openSwitch);
        json.put("hasPop", hasPop);
        return json;
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    @Override
    public NameValuePair[] getParams() {

        return NameValuePair.of("openSwith", openSwitch)
                .of("hasPop", hasPop)
                .toArray();
    }

    public String getOpenSwitch() {
        return openSwitch;
    }

    public String getHasPop() {
        return hasPop;
    }

    /**
     * A subclass that overrides canEqual can refuse equality with a plain SetScreenShotReq, which
     * keeps equals symmetric.
     */
    protected boolean canEqual(Object o) {
        return o instanceof SetScreenShotReq;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SetScreenShotReq)) {
            return false;
        }
        SetScreenShotReq other = (SetScreenShotReq) o;
        // The check asks other rather than this, so it stays symmetric when other is a subclass.
        if (!other.canEqual(this)) {
            return false;
        }
        String thisOpenSwitch = getOpenSwitch();
        String otherOpenSwitch = other.getOpenSwitch();
        if (thisOpenSwitch == null ? otherOpenSwitch != null : !thisOpenSwitch.equals(otherOpenSwitch)) {
            return false;
        }
        String thisHasPop = getHasPop();
        String otherHasPop = other.getHasPop();
        if (thisHasPop == null ? otherHasPop != null : !thisHasPop.equals(otherHasPop)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String thisOpenSwitch = getOpenSwitch();
        // A null field counts as 43. With both flags at their "0" defaults, "0".hashCode() is 48,
        // so result is 48 + 59 = 107 and the hash is 107 * 59 + 48 = 6361.
        int result = (thisOpenSwitch == null ? 43 : thisOpenSwitch.hashCode()) + 59;
        String thisHasPop = getHasPop();
        return result * 59 + (thisHasPop != null ? thisHasPop.hashCode() : 43);
    }

    public void setOpenSwitch(String openSwitch) {
        this.openSwitch = openSwitch;
    }

    public void setHasPop(String hasPop) {
        this.hasPop = hasPop;
    }

    @Override
    public String toString() {
        return "SetAutoUploadScreenShotReq(mOpenSwitch=" + getOpenSwitch() + ", mHasPop=" + getHasPop() + ")";
    }
}
