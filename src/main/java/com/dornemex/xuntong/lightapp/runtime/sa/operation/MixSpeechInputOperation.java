/*
 * Runs the parent voice-line handling for a bridge request, then queues a JSON request to the
 * api/screen/createSpeech path built by UrlUtils. The request body is always an empty JSON object
 * and the parsed result is always an empty string. Success or failure is only logged, so nothing
 * from this network call reaches the JavaScript response.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.util.Log;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;

public class MixSpeechInputOperation extends VoiceLineOperation {
    private static final String TAG = MixSpeechInputOperation.class.getSimpleName();

    public MixSpeechInputOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // The parent handler runs first, so the network call is queued only after it returns; an
        // exception thrown there skips the enqueue.
        super.handle(request, response);
        NetworkManager.getInstance().enqueue(new APIRequest());
    }

    /**
     * Static nested request, so it holds no reference to the operation or its Activity; both
     * callbacks log under the outer TAG.
     */
    public static class APIRequest extends PureJSONRequest<String> {

        public APIRequest() {
            super(UrlUtils.buildUrl("api/screen/createSpeech"), new Response.ResponseCallback<String>() {
                @Override
                protected void onSuccess(String data) {
                    Log.d(TAG, "onSuccess: ");
                }

                @Override
                protected void onFail(NetworkException exception) {
                    Log.d(TAG, "onFail: ");
                }
            });
        }

        @Override
        protected String parse(String data) throws ParseException {
            // The server body is discarded: onSuccess always receives this empty string.
            return "";
        }

        @Override
        public String getPureJSON() throws JSONException {
            // No fields from the bridge request are forwarded in the body.
            return "{}";
        }
    }
}
