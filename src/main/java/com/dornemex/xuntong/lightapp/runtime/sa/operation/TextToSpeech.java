/*
 * Turns text from the JS page into an audio file with VoiceManager and returns its path, length,
 * format and size. handle validates the text, stores it with the loading flag and voice name in
 * fields, then starts synthesis on the UI thread into the app's own directory. The TtsListener
 * reports either way: errors dismiss the loading dialog and fail with code -1, while completion
 * waits 500 ms before building the result and dismissing the dialog.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.LoadingDialogHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.euterpelib.VoiceManager;
import com.galvonex.euterpelib.speech.TtsSynthesizer;
import com.galvonex.euterpelib.utils.AudioUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TextToSpeech extends BaseAppOperation {

    /**
     * These three fields carry the request values into the UI-thread Runnable and are overwritten
     * on each handle call.
     */
    private String speechText = ""; // 要转换的文字
    private boolean showLoading = false; // 是否显示Loading框
    /**
     * Default voice, also used when the request omits voiceName.
     */
    private String voiceName = "xiaoyu";

    public TextToSpeech(Activity mActivity, Object... datas) {
        super(mActivity, datas);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        super.handle(request, response);
        response.setPending(true);
        JSONObject obj = request.getParams();
        // A missing params object and an empty text fail the same way: empty message, error code
        // -1.
        if (obj == null) {
            response.setSuccess(false);
            response.setError("");
            response.setErrorCode(-1);
            this.response.sendResult();
            return;
        }

        String content = obj.optString("text", "");
        if (TextUtils.isEmpty(content)) {
            response.setSuccess(false);
            response.setError("");
            response.setErrorCode(-1);
            this.response.sendResult();
            return;
        }
        // shouldLoading falls back to false and voiceName to "xiaoyu" when absent.
        showLoading = obj.optBoolean("shouldLoading", false);
        voiceName = obj.optString("voiceName", "xiaoyu");
        speechText = content;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Audio goes under the directory PathUtils gives for this app's id, with a
                // separator appended.
                final String voicePath = PathUtils.getAppPath(getAppId()) + File.separator;
                if (showLoading) {
                    // Shown only when shouldLoading was true; its dismiss listener does nothing.
                    LoadingDialogHelper.getInstance().show(mActivity, "", false, false, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }

                // translateAudio gets the stored text, output directory and voice; the listener
                // receives either onComplete with a result name and error code, or onError.
                new VoiceManager(MelvenixApplication.getContext()).translateAudio(speechText, voicePath, voiceName, new TtsSynthesizer.TtsListener() {
                    @Override
                    public boolean onComplete(final String result, int errorCode) {
                        // A non-zero code on completion is handled like onError: the dialog is
                        // dismissed on the UI thread and the reply fails with code -1.
                        if (errorCode != 0) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialogHelper.getInstance().dismiss();
                                }
                            });
                            TextToSpeech.this.response.setSuccess(false);
                            TextToSpeech.this.response.setError("");
                            TextToSpeech.this.response.setErrorCode(-1);
                            TextToSpeech.this.response.sendResult();

                            return false;
                        }

                        // After a 500 ms delay the file at voicePath joined with result is
                        // measured for length and size and reported with a fixed "amr" format.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("localId", voicePath + File.separator + result);
                                    object.put("len", AudioUtils.getAudioLength(voicePath + File.separator + result));
                                    object.put("format", "amr");
                                    object.put("size", FileUtils2.getFileSize(voicePath + File.separator + result));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                TextToSpeech.this.response.setSuccess(true);
                                TextToSpeech.this.response.setError("");
                                // The success reply also carries error code -1 and an empty error
                                // string.
                                TextToSpeech.this.response.setErrorCode(-1);
                                TextToSpeech.this.response.setData(object);
                                TextToSpeech.this.response.sendResult();


                                // dismiss runs after the result is sent, whether or not a dialog
                                // was shown.
                                LoadingDialogHelper.getInstance().dismiss();
                            }
                        }, 500);

                        return false;
                    }

                    @Override
                    public boolean onError(int errorCode) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialogHelper.getInstance().dismiss();
                            }
                        });
                        TextToSpeech.this.response.setSuccess(false);
                        TextToSpeech.this.response.setError("");
                        TextToSpeech.this.response.setErrorCode(-1);
                        TextToSpeech.this.response.sendResult();

                        return false;
                    }
                });
            }
        });

    }
}
