/*
 * Decodes nothing and writes the whole reply JSON to the Android debug log, tagged with the class
 * name.
 */
package com.dornemex.eas.eclite.message;

import android.util.Log;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class ScreenResponse extends NetResponse {
    @Override
    protected void decodeBody(JSONObject jObj) throws Exception {
        Log.d("ScreenResponse", jObj.toString());
    }
}
