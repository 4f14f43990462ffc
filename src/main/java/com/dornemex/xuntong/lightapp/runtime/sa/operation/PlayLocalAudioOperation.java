/*
 * Plays an audio file on the device for a page. localId is treated as a file path and checked to
 * exist. It is then given to the voice player service obtained at construction, and the result is
 * sent once at the end.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.bizservice.ServiceLocator;
import com.melvenix.android.bizservice.service.VoicePlayerService;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放本地声音文件
 */
public class PlayLocalAudioOperation extends BaseJsOperation {
    private VoicePlayerService audioService;

    public PlayLocalAudioOperation(Activity activity) {
        super(activity);
        this.audioService = ServiceLocator.getVoicePlayerService();
    }

    @Override
    public void handle(BridgeRequest request, JsResponse resp) throws Exception {
        response.setPending(true);

        JSONObject params = request.getParams();
        // The do-while(false) serves as a breakable block: each failure sets its error and breaks,
        // so every path reaches the single sendResult call.
        do {
            if (params == null) {
                resp.setSuccess(false);
                resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
                resp.setErrorCode(1);
                break;
            }
            // The null default makes a missing key give null, which isEmpty treats like an empty
            // string.
            String localId = params.optString("localId", null);
            if (TextUtils.isEmpty(localId)) {
                resp.setSuccess(false);
                resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
                resp.setErrorCode(1);
                break;
            }
            // All three failures use error code 1; only this one gets the file-missing message.
            if (!new File(localId).exists()) {
                resp.setSuccess(false);
                resp.setErrorCode(1);
                resp.setError(ResourceUtils.getString(R.string.local_file_not_exist));
                break;
            }

            // playStatus is reported right after play returns.
            audioService.play(localId);
            JSONObject result = new JSONObject();
            try {
                result.put("playStatus", 1);//播放状态1：正在播放
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resp.setSuccess(true);
            resp.setData(result);
        } while (false);
        resp.sendResult();
    }

}
