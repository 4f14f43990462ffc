/*
 * Shows a voice-line dialog for a bridge call and returns the recognized text. handle checks the
 * record-audio permission on the UI thread the same way VoiceInputOperation does. With the
 * permission granted, showVoiceLineDialog opens a new dialog with this operation as listener, and
 * onVoiceResult or onVoiceCancelled completes the pending response. Only the text is returned, and
 * no request params reach the dialog.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.PermissionHelper;
import com.galvonex.ui.iflytek.VoiceLineDialog;
import com.galvonex.ui.iflytek.VoiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceLineOperation extends BaseJsOperation implements VoiceListener {
    /**
     * Set in showVoiceLineDialog and read by that dialog's back-key listener.
     */
    private VoiceLineDialog voiceLineDialog=null;

    public VoiceLineOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        jsResponse.setPending(true);
        runOnUiThread(() -> {
            // On API 23 and above a missing permission is requested and the call fails at once
            // with code 100; below 23 the helper's callback decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean camera = PermissionUtils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO);
                if (camera) {
                    showVoiceLineDialog();
                } else {
                    PermissionUtils.requestPermissions(mActivity, 1,
                            Manifest.permission.RECORD_AUDIO);
                    response.setSuccess(false);
                    response.setErrorCode(100);
                    response.setError(ResourceUtils.getString(R.string.no_permission));
                    response.sendResult();
                }
            }else{
                PermissionHelper.checkRecordPermission(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if(isGranted){
                            showVoiceLineDialog();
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


    private void showVoiceLineDialog() {
        // A new dialog is built on each call rather than reused.
        voiceLineDialog = new VoiceLineDialog(mActivity, R.style.v9DialogStyle);
        voiceLineDialog.setVoiceListener(this);
        voiceLineDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is routed to handleBack and consumed by returning true, so the system's
                // default back handling does not run; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    voiceLineDialog.handleBack();
                    return true;
                }
                return false;
            }
        });
        voiceLineDialog.show();
    }

    @Override
    public void onVoiceCancelled() {
        // Cancelling ends the call through failSilently with an empty message.
        response.failSilently("");
    }

    @Override
    public void onVoiceResult(String transDiscernData) {
        JSONObject dataObj = new JSONObject();
        try {
            // A JSON error is only logged, and the object, possibly empty, is still sent.
            dataObj.put("text",transDiscernData);
        }catch (JSONException e){
            e.printStackTrace();
        }
        response.respond(dataObj);
    }
}
