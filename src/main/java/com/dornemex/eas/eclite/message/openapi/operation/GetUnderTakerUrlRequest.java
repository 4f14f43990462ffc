/*
 * Builds the request for the undertaker URL endpoint with id, sn and extras as parameters. The
 * fields are set through setters and read by getParams when the request is built. The same three
 * fields drive the value-based equals, hashCode and toString.
 */
package com.dornemex.eas.eclite.message.openapi.operation;

import com.dornemex.eas.eclite.support.net.NetParam;
import com.dornemex.eas.eclite.support.net.NetRequest;

/**
 * desc:根据传递的参数获取业务承办轻应用的url
 */
public class GetUnderTakerUrlRequest extends NetRequest {

    private String mId;

    private String mSn;

    private String mExtras;

    @Override
    public NetParam[] getParams() {
        // Parameters go in the order id, sn, extras, each read at call time, so set them before
        // the request is sent.
        return NetParam.of("id", mId).add("sn", mSn).add("extras", mExtras).toArray();
    }

    @Override
    public void initRequest() {
        setMode(1);
        setUrl(3,"openapi/client/v1/intent/getundertakerurl");
    }

    public String getSn() {
        return mSn;
    }

    public String getExtras() {
        return mExtras;
    }

    /**
     * Lets a subclass that overrides this refuse equality with a base instance, keeping equals
     * symmetric.
     */
    protected boolean canEqual(Object o) {
        return o instanceof GetUnderTakerUrlRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetUnderTakerUrlRequest)) {
            return false;
        }
        GetUnderTakerUrlRequest other = (GetUnderTakerUrlRequest) o;
        // Checking from the other object's side makes a refusing subclass unequal in both
        // directions.
        if (!other.canEqual(this)) {
            return false;
        }
        String id = getId();
        String otherId = other.getId();
        // Null-safe: two nulls are equal, and a null never equals a non-null string.
        if (id == null ? otherId != null : !id.equals(otherId)) {
            return false;
        }
        String sn = getSn();
        String otherSn = other.getSn();
        if (sn == null ? otherSn != null : !sn.equals(otherSn)) {
            return false;
        }
        String extras = getExtras();
        String otherExtras = other.getExtras();
        if (extras == null ? otherExtras != null : !extras.equals(otherExtras)) {
            return false;
        }
        return true;
    }

    public String getId() {
        return mId;
    }

    @Override
    public int hashCode() {
        String id = getId();
        // Example: with id "a" (hash 97) and sn and extras null, the steps are 97+59=156, then
        // 156*59+43=9247, then 9247*59+43=545616.
        int result = (id == null ? 43 : id.hashCode()) + 59;
        String sn = getSn();
        result = result * 59 + (sn == null ? 43 : sn.hashCode());
        String extras = getExtras();
        return result * 59 + (extras != null ? extras.hashCode() : 43);
    }

    public void setSn(String mSn) {
        this.mSn = mSn;
    }

    public void setExtras(String mExtras) {
        this.mExtras = mExtras;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    @Override
    public String toString() {
        return "GetUnderTakerUrlReq(mId=" + getId() + ", mSn=" + getSn() + ", mExtras=" + getExtras() + ")";
    }
}
