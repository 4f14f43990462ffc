/*
 * Decodes nothing from the screenshot-setting reply; decodeBody only writes the whole JSON to the
 * debug log.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.util.Log;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class SetScreenShotResp extends NetResponse {

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        Log.d("SetUploadScreenShotResp", json.toString());
    }
}
