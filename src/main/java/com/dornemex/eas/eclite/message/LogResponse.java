/*
 * Decodes nothing and writes the whole reply JSON to the info log under a fixed tag.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NetResponse;
import com.galvonex.log.Logger;

import org.json.JSONObject;

public class LogResponse extends NetResponse {

    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        Logger.i("dalvikvm-T9", jsonObject.toString());
    }
}
