/*
 * Holds a protocol's id, URL, status and agreement flag, built empty, from JSON, or from a flag
 * and an id.
 */
package com.galvonex.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class UserProtocolInfo implements Serializable {

    public boolean isAgree = true;
    public String protocolId;
    public String protocolUrl;
    public int status;

    public UserProtocolInfo() {

    }

    /**
     * A JSON object without isAgree gives false, because optBoolean falls back to false, unlike
     * the field default of true. A null object keeps all the defaults.
     */
    public UserProtocolInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            isAgree = jsonObject.optBoolean("isAgree");
            protocolId = jsonObject.optString("protocolId");
            protocolUrl = jsonObject.optString("protocolUrl");
            status = jsonObject.optInt("status");
        }
    }

    public UserProtocolInfo(boolean isAgree, String protocolId) {
        this.isAgree = isAgree;
        this.protocolId = protocolId;
    }
}
