package com.galvonex.imsdk.mars.remote;

import org.json.JSONObject;

/**
 * Receives the pushes of one Mars command id, as JSON.
 */
public interface AuthCallback {

    void onPush(JSONObject push);
}
