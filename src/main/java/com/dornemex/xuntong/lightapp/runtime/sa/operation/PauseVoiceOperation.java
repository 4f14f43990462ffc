/*
 * Pauses playback of a local audio file through the VoicePlayerService from ServiceLocator, after
 * checking that "localId" names an existing file. It marks the response pending and sends one
 * result: success after pausing, code 1 when the file is missing, or code -1 when params or
 * localId are absent.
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

import org.json.JSONObject;

public class PauseVoiceOperation extends BaseJsOperation {
    /**
     * Looked up once, when the operation instance is created.
     */
    private VoicePlayerService voicePlayer = ServiceLocator.getVoicePlayerService();

    public PauseVoiceOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // 设置当前操作为异步
        this.response.setPending(true);

        JSONObject params = request.getParams();
        String localIdValue = null;
        // optString with a null fallback gives null for a missing key, and the assignment inside
        // the condition lets one isEmpty test cover both null and empty; for example,
        // {"localId":""} takes the -1 branch.
        if (params != null && !TextUtils.isEmpty(localIdValue = params.optString("localId", null))) {
            final String localId = localIdValue;
            // localId is used as a file path; a path that does not exist fails with code 1, and
            // the player is not called.
            if (!new File(localId).exists()) {
                response.setSuccess(false);
                response.setErrorCode(1);
                response.setError(ResourceUtils.getString(R.string.local_file_not_exist));
            } else {
                voicePlayer.pauseVoice(localId);
                response.setSuccess(true);
            }

        } else {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            response.setErrorCode(-1);
        }
        response.sendResult();
    }
}
