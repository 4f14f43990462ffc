/*
 * Bridge call that asks the shared SpeechRecognizeService to stop listening and reports success at
 * once. It succeeds even when no recognizer exists, because stopListening does nothing in that
 * case.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;

/**
 * 功能说明: 停止语音识别
 */
public class SpeechStopOperation extends BaseJsOperation {

    public SpeechStopOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        SpeechRecognizeService.getInstance().stopListening();
        response.setSuccess(true);
    }
}
