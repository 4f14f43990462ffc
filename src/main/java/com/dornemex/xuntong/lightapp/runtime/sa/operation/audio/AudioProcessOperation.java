/*
 * Handles a bridge request by checking its localId and finding that id's file for the app. It then
 * starts an asynchronous SoundTouch conversion. The response is marked pending before conversion
 * begins, and the page gets its answer later from the conversion callback, either with the new
 * file's path or with a failure.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.audio;

import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseAppOperation;
import com.galvonex.utils.MediaFileUtils;

import net.pellenix.soundtouch.lib.ConversionCallback;
import net.pellenix.soundtouch.lib.SoundTouchService;
import net.pellenix.soundtouch.lib.config.SoundTouchConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * voidceChanger: changes the tempo, pitch and rate of a recorded voice (localId) and answers
 * with the localId of the changed copy.
 */
public class AudioProcessOperation extends BaseAppOperation {

    public AudioProcessOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse response) throws Exception {
        super.handle(request, response);
        JSONObject params = request.getParams();
        // optString returns an empty string for a missing key, and null params give null. So an
        // absent id, null params and an empty id all fail with js_bridge_2.
        String localId = params == null ? null : params.optString("localId");
        if (TextUtils.isEmpty(localId)) {
            response.fail(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        File source = MediaFileUtils.findExistingFile(mActivity, localId, getAppId());
        // A localId whose file is not on disk is answered with local_file_not_exist, and no
        // conversion starts.
        if (!source.exists()) {
            response.fail(ResourceUtils.getString(R.string.local_file_not_exist));
            return;
        }
        response.setPending(true);
        // Each of tempo, pitch and rate is passed on as the page's string, defaulting to "0". For
        // example, {"localId":"a","pitch":"3"} sends pitch "3" with tempo and rate "0".
        SoundTouchConfig config = SoundTouchConfig.create()
                .setOriginalFilePath(source.getAbsolutePath())
                .setTempoChange(params.optString("tempo", "0"))
                .setPitchSemiTones(params.optString("pitch", "0"))
                .setRateChange(params.optString("rate", "0"));
        SoundTouchService.getInstance().transcode(config, new ConversionCallback() {
            @Override
            public void onSuccess(String targetPath) {
                JSONObject result = new JSONObject();
                try {
                    // The converted file's path is what the page receives back under the key
                    // localId.
                    result.put("localId", targetPath);
                } catch (JSONException e) {
                    response.failSilently(e.getMessage());
                    return;
                }
                response.respond(result);
            }

            @Override
            public void onError(String errorMsg) {
                // A conversion error takes the same failSilently path as a JSON failure in
                // onSuccess.
                response.failSilently(errorMsg);
            }
        });
    }
}
