/*
 * Builds a signed request that sends one networkId as a JSON body to the disableNetwork path.
 * getParams adds no form parameters, and isJsonBody tells the base class to send what getJsonBody
 * returns. initRequest fixes the mode and the type and path before sending. Equality and hashing
 * depend on networkId alone, and canEqual keeps the equality check symmetric with subclasses.
 */
package com.dornemex.eas.eclite.message.openserver.network;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * @Description:解散团队
 */
public class DissolveTeamRequest extends SignedApiRequest {
    private String mNetworkId;

    @Override
    public NameValuePair[] getParams() {
        return new NameValuePair[0];
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // If setNetworkId was never called, org.json's put with a null value stores nothing, so
        // the body is an empty object.
        jsonObject.put("networkId", mNetworkId);
        return jsonObject;
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/disableNetwork");
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    /**
     * A subclass can override this to return false, so it never compares equal to a plain
     * DissolveTeamRequest.
     */
    protected boolean canEqual(Object other) {
        return other instanceof DissolveTeamRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DissolveTeamRequest)) return false;
        DissolveTeamRequest other = (DissolveTeamRequest) o;
        // The reverse check means both sides must accept each other, not only this instance.
        if (!other.canEqual(this)) return false;
        Object this$mNetworkId = this.getNetworkId();
        Object other$mNetworkId = other.getNetworkId();
        return this$mNetworkId == null
                ? other$mNetworkId == null
                : this$mNetworkId.equals(other$mNetworkId);
    }

    public String getNetworkId() {
        return this.mNetworkId;
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object $mNetworkId = this.getNetworkId();
        // A null networkId hashes to 1 * 59 + 43 = 102, which matches equals treating two null ids
        // as equal.
        return result * 59 + ($mNetworkId == null ? 43 : $mNetworkId.hashCode());
    }

    public void setNetworkId(String mNetworkId) {
        this.mNetworkId = mNetworkId;
    }

    @Override
    public String toString() {
        return "DissolveTeamRequest(mNetworkId=" + this.getNetworkId() + ")";
    }
}
