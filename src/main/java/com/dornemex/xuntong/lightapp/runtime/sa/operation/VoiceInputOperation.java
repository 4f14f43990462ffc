/*
 * Takes a spoken phrase through a voice popup and returns the recognized text with identity
 * fields. handle stores the request params and checks the record-audio permission on the UI
 * thread. When the permission is granted, showVoicePopup shows the popup with those params, and
 * the popup's VoiceListener callbacks end the call: onVoiceResult sends the text and
 * onVoiceCancelled fails silently.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.PermissionHelper;
import com.galvonex.ui.iflytek.VoiceListener;
import com.galvonex.ui.iflytek.VoicePopup;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInputOperation extends BaseJsOperation implements VoiceListener {
    /**
     * Created on the first show and reused afterwards, with this operation as its voice listener.
     */
    private VoicePopup voicePopup;
    /**
     * Kept from the latest handle call so that showVoicePopup, which may run later from a
     * permission callback, can pass the params to the popup.
     */
    private JSONObject params;

    public VoiceInputOperation(Activity activity) {
        super(activity);
    }

    private void showVoicePopup(){
        // A null or finishing activity leaves the popup unshown and the response still pending.
        if (mActivity != null && !mActivity.isFinishing()) {
            if (voicePopup == null) {
                View convertView = LayoutInflater.from(mActivity).inflate(R.layout.pop_speed_assistant, null);
                voicePopup = new VoicePopup(mActivity, convertView);
                voicePopup.setVoiceListener(this);
            }
            voicePopup.show(params);
        }

    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        jsResponse.setPending(true);
        params = request.getParams();
        runOnUiThread(() -> {
            // On API 23 and above the runtime permission is checked directly; if it is missing, it
            // is requested and the call fails at once with code 100, so granting it later does not
            // resume this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean camera = PermissionUtils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO);
                if (camera) {
                    showVoicePopup();
                } else {
                    PermissionUtils.requestPermissions(mActivity, 1,
                            Manifest.permission.RECORD_AUDIO);
                    response.setSuccess(false);
                    response.setErrorCode(100);
                    response.setError(ResourceUtils.getString(R.string.no_permission));
                    response.sendResult();
                }
            }else{
                // Below API 23 the helper's callback decides, and only a grant shows the popup.
                PermissionHelper.checkRecordPermission(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if(isGranted){
                            showVoicePopup();
                        }else{
                            response.setSuccess(false);
                            response.setErrorCode(100);
                            response.setError(ResourceUtils.getString(R.string.no_permission));
                            response.sendResult();
                        }
                    }

                });
            }
        });

    }

    @Override
    public void onVoiceCancelled() {
        response.failSilently("");
    }

    @Override
    public void onVoiceResult(String transDiscernData) {
        JSONObject dataObj = new JSONObject();
        try {
            // appId is added only when an AppIdProvider was among the args; a JSON error is only
            // logged, and the partly filled object is still sent.
            AppIdProvider appIdProvider = findArg(AppIdProvider.class);
            dataObj.put("text", transDiscernData);
            dataObj.put("personId", Me.get().id);
            dataObj.put("eid", Me.get().open_eid);
            if (appIdProvider != null) {
                dataObj.put("appId", appIdProvider.getAppId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.respond(dataObj);
    }

}
