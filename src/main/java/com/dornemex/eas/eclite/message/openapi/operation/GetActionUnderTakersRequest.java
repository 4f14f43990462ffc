/*
 * Builds the request for business undertakers, sending action, eid and appId as parameters.
 * initRequest fixes the mode and endpoint path. getParams reads the three fields set through the
 * setters when the request is built. equals, hashCode and toString compare, hash and print by
 * value over those same three fields.
 */
package com.dornemex.eas.eclite.message.openapi.operation;

import com.dornemex.eas.eclite.support.net.NetParam;
import com.dornemex.eas.eclite.support.net.NetRequest;

/**
 * desc:获取业务承办人
 */
public class GetActionUnderTakersRequest extends NetRequest {

    private String mAction;

    private String mEid;

    private String mAppId;

    @Override
    public NetParam[] getParams() {
        // Values are read at call time in the order action, eid, appId, so the setters must run
        // before the request builds its parameters.
        return NetParam.of("action", mAction).add("eid", mEid).add("appId", mAppId).toArray();
    }

    @Override
    public void initRequest() {
        setMode(1);
        setUrl(3,"openapi/client/v1/actionundertaker/getactionundertakers");
    }

    /**
     * A subclass that overrides canEqual can refuse equality with a plain instance, which keeps
     * equals symmetric across the hierarchy.
     */
    protected boolean canEqual(Object o) {
        return o instanceof GetActionUnderTakersRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetActionUnderTakersRequest)) {
            return false;
        }
        GetActionUnderTakersRequest other = (GetActionUnderTakersRequest) o;
        // Asking the other object as well means a subclass that refuses equality makes the
        // comparison false in both directions.
        if (!other.canEqual(this)) {
            return false;
        }
        String action = getAction();
        String otherAction = other.getAction();
        // Null-safe comparison: two nulls match, but a null and a non-null do not.
        if (action == null ? otherAction != null : !action.equals(otherAction)) {
            return false;
        }
        String eid = getEid();
        String otherEid = other.getEid();
        if (eid == null ? otherEid != null : !eid.equals(otherEid)) {
            return false;
        }
        String appId = getAppId();
        String otherAppId = other.getAppId();
        if (appId == null ? otherAppId != null : !appId.equals(otherAppId)) {
            return false;
        }
        return true;
    }

    public String getAction() {
        return mAction;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getEid() {
        return mEid;
    }

    @Override
    public int hashCode() {
        String action = getAction();
        // Each null field contributes 43, and each step multiplies by 59. With all three fields
        // null the result is ((43+59)*59+43)*59+43 = 357642. Equal requests therefore hash alike,
        // as equals requires.
        int result = (action == null ? 43 : action.hashCode()) + 59;
        String eid = getEid();
        result = result * 59 + (eid == null ? 43 : eid.hashCode());
        String appId = getAppId();
        return result * 59 + (appId != null ? appId.hashCode() : 43);
    }

    public void setAction(String mAction) {
        this.mAction = mAction;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public void setEid(String mEid) {
        this.mEid = mEid;
    }

    @Override
    public String toString() {
        return "GetActionUnderTakersReq(mAction=" + getAction() + ", mEid=" + getEid() + ", mAppId=" + getAppId() + ")";
    }
}
