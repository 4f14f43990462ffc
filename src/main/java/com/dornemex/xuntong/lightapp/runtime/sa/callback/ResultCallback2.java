/*
 * Result callback taking a JSON payload on success, or a code and message on error.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

import org.json.JSONObject;

public interface ResultCallback2 {

    void onSuccess(JSONObject data);

    void onError(int code, String error);

}
