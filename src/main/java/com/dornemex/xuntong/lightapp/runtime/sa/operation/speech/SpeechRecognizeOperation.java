/*
 * Bridge call that starts speech recognition and streams its events back to JS. handle refuses to
 * start while the shared SpeechRecognizeService is already listening. Otherwise it marks the
 * response pending, then registers as a listener and starts listening on the UI thread. Each
 * listener callback builds a fresh JSON object tagged with a status number and responds with it,
 * so one call produces several responses. End of speech or an error unregisters the operation.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

import android.Manifest;
import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.PermissionChecker2;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.galvonex.permission.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明: 语音识别
 */
public class SpeechRecognizeOperation extends BaseJsOperation implements PermissionChecker2, SpeechCallbacks.SpeechListener {

    public SpeechRecognizeOperation(Activity activity) {
        super(activity);
    }

    /**
     * Rebuilt by prepareResult for each event and filled and sent within that same callback.
     */
    private JSONObject jsonObject;

    @Override
    public String[] getPermissions() {
        // Only microphone access is requested.
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public boolean hasPermissions(String[] permission) {
        // Shows the record-permission dialog and reports the permission as missing by returning
        // false.
        PermissionUtils.showPermissionDialog(mActivity,null,ResourceUtils.getString(R.string.js_record_permission));
        return false;
    }

    private void startRecognition() {
        // The listener is registered before listening starts, so it is already in place when the
        // first begin event is notified.
        SpeechRecognizeService.getInstance().register(this);
        SpeechRecognizeService.getInstance().startListening();
    }

    @Override
    public void onBeginOfSpeech() {
        if(prepareResult(STATE_ON_BEGIN)){
            response.respond(jsonObject);
        }
    }

    @Override
    public void onVolumeChanged(float percent) {
        if(prepareResult(STATE_ON_VOLUME)){
            try {
                // Volume events carry the recognizer's percent value next to status 3.
                jsonObject.put("percent",percent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            response.respond(jsonObject);
        }
    }

    @Override
    public void onResult(String result, boolean isLast, String allDocumentResult) {
        if(prepareResult(STATE_ON_RESULT)){
            try {
                jsonObject.put("result",result);
                // A final chunk gives, for example,
                // {"status":5,"result":...,"isLast":true,"allResult":...}.
                jsonObject.put("isLast",isLast);
                jsonObject.put("allResult",allDocumentResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            response.respond(jsonObject);
        }
    }

    @Override
    public void onEndOfSpeech() {
        if(prepareResult(STATE_ON_END)){
            response.respond(jsonObject);
        }
        // Unregisters at end of speech; an error unregisters as well.
        SpeechRecognizeService.getInstance().unregister(this);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if(prepareResult(STATE_ON_ERROR)){
            try {
                // Error events send status 4 with errorCode "1" and the recognizer's message.
                jsonObject.put("errorCode","1");
                jsonObject.put("errorMessage",errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            response.respond(jsonObject);
        }
        SpeechRecognizeService.getInstance().unregister(this);
    }

    private void begin() {
        response.setPending(true);

        // Recognition is started on the UI thread, while handle returns right after setting the
        // response pending.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startRecognition();
            }
        });
    }

    //开始语音识别
    public static final int STATE_ON_BEGIN = 1;
    //停止语音识别
    public static final int STATE_ON_END = 2;
    //语音识别音量变化
    public static final int STATE_ON_VOLUME = 3;
    //语音识别错误
    public static final int STATE_ON_ERROR = 4;
    //语音识别结果
    public static final int STATE_ON_RESULT = 5;


    /**
     * Returns false only if putting the status fails. Callers then skip responding for that event.
     */
    private boolean prepareResult(int state){
        boolean result = true;
        jsonObject = new JSONObject();
        try {
            jsonObject.put("status",state);
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }



    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // A start request while a session is already listening fails at once instead of starting a
        // second session.
        if (SpeechRecognizeService.getInstance().isListening()) {
            this.response.setSuccess(false);
            this.response.setError("the speech recognize is listening");
            return;
        }
        begin();

    }
}
