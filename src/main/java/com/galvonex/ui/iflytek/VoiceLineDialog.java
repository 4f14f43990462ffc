/*
 * Runs one speech dictation session inside a dialog, drawing the microphone volume as a wave and
 * reporting the recognised text to a VoiceListener. onCreate wires the cancel and finish buttons
 * and starts the recognizer. Its listener feeds the volume to the wave view through a Handler,
 * appends each parsed result fragment to resultText, and hands the joined text to the listener on
 * the last fragment. The cancelled and stopped flags, set by the cancel button, handleBack and
 * stop, make the listener drop later results and close without a success callback. Failures, empty
 * speech and back presses go through notifyFailed and showToast, whose guards allow one call of
 * each.
 */
package com.galvonex.ui.iflytek;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.KdBaseDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceLineDialog extends KdBaseDialog {

    private VoiceLineView waveView = null;
    /**
     * Latest volume reported by the recognizer; the listener writes it and the handler reads it,
     * passing it doubled to the wave view.
     */
    private int volume = 0;
    private TextView cancelButton = null;
    private SpeechRecognizer recognizer = null;

    private VoiceListener callback = null;

    /**
     * Fragments from successive onResult calls are appended here; it is what the last fragment
     * hands to the listener, and what onEndOfSpeech checks for emptiness.
     */
    private String resultText = "";
    private boolean cancelled = false;
    private boolean stopped = false;
    /**
     * Set by the finish button, but none of the listener callbacks read it, so results arriving
     * after finish are still delivered and the last one closes the dialog.
     */
    private boolean finished = false;
    private boolean toastShown;
    /**
     * These guards limit onVoiceCancelled and the toast to one each per dialog.
     */
    private boolean callbackSent;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (waveView != null) {
                waveView.setVolume(volume * 2);
            }
        }
    };

    public VoiceLineDialog(Context ctx) {
        super(ctx);
    }

    public VoiceLineDialog(Context ctx, int theme) {
        super(ctx, theme);
    }

    public void setVoiceListener(VoiceListener callback) {
        this.callback = callback;
    }

    private void stopRecognizer() {
        if (recognizer != null) {
            recognizer.stopListening();
            // Dropping the reference turns later calls into no-ops, so the cancel, finish, back
            // and stop paths can overlap without stopping twice.
            recognizer = null;
        }
    }

    private void notifyFailed() {
        if (callbackSent) {
            return;
        }
        if (callback != null) {
            callback.onVoiceCancelled();
        }
        // The guard is set even when no listener is attached, so a listener set afterwards does
        // not receive this cancellation.
        callbackSent = true;
    }

    private void showToast(int resId) {
        if (toastShown) {
            return;
        }
        Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_SHORT).show();
        toastShown = true;
    }

    public void startRecognition() {
        // Builds a Mandarin cloud dictation session at 16000 Hz that also saves the audio to
        // iat.pcm, then listens with the callbacks below.
        recognizer = SpeechRecognizer.createRecognizer(mContext, null);
        recognizer.setParameter("cloud_grammar", null);
        recognizer.setParameter("subject", null);
        recognizer.setParameter("vad_bos", "9000");
        recognizer.setParameter("vad_eos", "1500");
        recognizer.setParameter("text_encoding", "utf-8");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("sample_rate", "16000");
        recognizer.setParameter("asr_audio_path", "iat.pcm");
        recognizer.setParameter("domain", "iat");
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("engine_mode", null);
        recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                handler.sendEmptyMessage(0);
                VoiceLineDialog.this.volume = volume;
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean islast) {
                // After cancel or stop, late fragments are dropped and no onVoiceResult is sent.
                if (cancelled || stopped) {
                    return;
                }

                String text = parseResult(recognizerResult.getResultString());
                resultText += text;

                // Only the last fragment triggers the listener, passing every fragment joined, and
                // then closes the dialog.
                if (islast) {
                    if (callback != null) {
                        callback.onVoiceResult(resultText);
                    }
                    dismiss();
                }
            }

            // 会话事件回调接口
            @Override
            public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
            }

            // 停止录音
            @Override
            public void onEndOfSpeech() {
                if (cancelled || stopped) {
                    dismiss();
                    return;
                }
                if (callback != null) {
                    // 已有识别结果时等待 onResult 关闭对话框
                    if (!TextUtils.isEmpty(resultText)) {
                        return;
                    }
                    // Speech ended with no text: one toast and one onVoiceCancelled. Without a callback
                    // the dialog just closes.
                    showToast(R.string.voiceline_txt6);
                    notifyFailed();
                }
                dismiss();
            }

            // 开始录音
            @Override
            public void onBeginOfSpeech() {
            }

            // 错误码10118使用单独的提示
            @Override
            public void onError(SpeechError error) {
                // The failure reaches the listener even after a cancel or stop, but the toast
                // appears only when the user did not end the session.
                notifyFailed();
                int code = error.getErrorCode();
                if (!(cancelled || stopped)) {
                    if (code == 10118) {
                        showToast(R.string.voiceline_txt5);
                    } else {
                        showToast(R.string.voiceline_txt6);
                    }
                }
                dismiss();
            }
        });
    }

    /** Back cancels like the cancel button, and tells the listener. */
    public void handleBack() {
        // Unlike the cancel button, which closes without notifying, this path also calls
        // onVoiceCancelled.
        cancelled = true;
        stopRecognizer();
        notifyFailed();
        dismiss();
    }

    public void stop() {
        // Ends the session without sending any listener callback or toast itself.
        stopped = true;
        stopRecognizer();
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_voice_line_dlg);
        waveView = (VoiceLineView) findViewById(R.id.voiceLine2);

        cancelButton = (TextView) findViewById(R.id.voicecancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelled = true;
                stopRecognizer();
                dismiss();
            }
        });

        TextView finishButton = (TextView) findViewById(R.id.finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finished = true;
                stopRecognizer();
                TextUtils.isEmpty(resultText);
            }
        });

        startRecognition();
    }

    /**
     * Reads one dictation result in JSON form: for each entry of the ws array it takes the first
     * candidate in cw and appends that candidate's w string. For example,
     * {"ws":[{"cw":[{"w":"ni"}]},{"cw":[{"w":"hao"}]}]} gives "nihao". Any parse error is printed,
     * and whatever was built before it is returned, so a malformed fragment yields a partial or
     * empty string.
     */
    public String parseResult(String recognizerResult) {
        StringBuffer buffer = new StringBuffer();
        try {
            JSONTokener tokenizer = new JSONTokener(recognizerResult);
            JSONObject joResult = new JSONObject(tokenizer);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                buffer.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
