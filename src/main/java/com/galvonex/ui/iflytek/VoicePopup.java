/*
 * Shows a popup that listens to the microphone through SpeechRecognizer, animates a wave to the
 * input volume and prints the recognized text as it arrives. show fills the hint labels and
 * suggestion texts from a JSON object, places the window and, 200 ms later, starts the wave and a
 * listening session. The recognizer callbacks then switch the views between prompt, result and
 * error states, and the speak button shown in the error state starts a fresh session. A non-empty
 * final text reaches the VoiceListener 1500 ms after the last result, right after dismiss is
 * called; dismiss stops the wave and tears down the recognizer.
 */
package com.galvonex.ui.iflytek;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.jgxxjs.yzj.R;
import com.galvonex.common.ui.siriwave.SiriWaveView;
import com.melvenix.android.image.ImageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoicePopup extends PopupWindow {

    private View maybeLayout;
    private TextView maybeText1, maybeText2, maybeText3;
    private TextView resultText;
    private ImageView headerImage;
    private TextView hintText;
    private TextView recommendLabel1, recommendLabel2;
    private Activity mActivity;
    private FrameLayout speakLayout;
    private ImageView closeButton, speakButton;

    private JSONArray labelArray, buttonArray;
    /**
     * Suggestion texts from show; each is overwritten only when its JSON array is non-empty, so a
     * call without the arrays keeps the values of the previous call.
     */
    private String labelText1, labelText2;
    private String buttonText1, buttonText2, buttonText3;
    private DisplayMetrics dm;

    // ios9 动画
    private SiriWaveView siriWaveView;
    // 语音识别结果
    private String recognizedText = "";
    /**
     * Holds the live dictation session; startListening cancels and destroys the previous one
     * before creating a new one, and dismiss destroys it and sets it to null.
     */
    private SpeechRecognizer recognizer;

    private VoiceListener listener;

    /**
     * Created non-focusable and sized to its content; the display metrics read here are handed to
     * the wave view each time show runs.
     */
    public VoicePopup(Activity mActivity, View mPopView) {
        super(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        this.mActivity = mActivity;

        initDisplayMetrics();
        bindViews(mPopView);

        this.setOutsideTouchable(false);
    }

    private void initDisplayMetrics() {
        dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Used by show before new parameters are applied: clears the accumulated text and every label,
     * and hides the result, suggestion and speak areas. The recommendation labels keep their
     * visibility; show sets it again only for non-empty texts.
     */
    private void resetViews() {
        recognizedText = "";
        hintText.setText(R.string.voiceline_txt8);
        hintText.setVisibility(View.VISIBLE);
        speakLayout.setVisibility(View.GONE);
        resultText.setVisibility(View.GONE);
        maybeLayout.setVisibility(View.GONE);
        resultText.setText("");
        recommendLabel1.setText("");
        recommendLabel2.setText("");
        maybeText1.setText("");
        maybeText2.setText("");
        maybeText3.setText("");
    }

    /**
     * Result state: only the accumulated recognizedText stays visible. It runs after every
     * non-empty partial result, so the view always holds the whole text so far.
     */
    private void showResult() {
        hintText.setVisibility(View.GONE);
        recommendLabel1.setVisibility(View.GONE);
        recommendLabel2.setVisibility(View.GONE);
        maybeLayout.setVisibility(View.GONE);
        speakLayout.setVisibility(View.GONE);
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(recognizedText);
    }

    /**
     * Prompt state for a new attempt: restarts the wave and restores the quoted recommendation
     * labels from the stored texts, while the suggestions and the speak button stay hidden during
     * listening.
     */
    private void showPrompt() {
        siriWaveView.startWave();
        hintText.setText(R.string.voiceline_txt8);
        hintText.setVisibility(View.VISIBLE);
        speakLayout.setVisibility(View.GONE);
        resultText.setVisibility(View.GONE);
        maybeLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(labelText1)) {
            recommendLabel1.setText("\"" + labelText1 + "\"");
            recommendLabel1.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(labelText2)) {
            recommendLabel2.setText("\"" + labelText2 + "\"");
            recommendLabel2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Base64.DEFAULT input must be valid base64, or Base64.decode throws IllegalArgumentException.
     * The bytes are decoded for a 76 x 76 icon.
     */
    private Bitmap decodeImage(String iconData) {
        byte[] bytes = Base64.decode(iconData, Base64.DEFAULT);
        return ImageUtils.decodeSampledBitmap(bytes, 76, 76);
    }

    /**
     * Looks up each view once and wires the buttons: close dismisses the popup, and speak clears
     * the previous attempt, returns to the prompt state and opens a new session.
     */
    private void bindViews(View mPopView) {
        maybeLayout = mPopView.findViewById(R.id.voice_result_maybe_lay);
        maybeText1 = (TextView) mPopView.findViewById(R.id.i_maybe_need_t1);
        maybeText2 = (TextView) mPopView.findViewById(R.id.i_maybe_need_t2);
        maybeText3 = (TextView) mPopView.findViewById(R.id.i_maybe_need_t3);

        resultText = (TextView) mPopView.findViewById(R.id.voice_result);
        hintText = (TextView) mPopView.findViewById(R.id.you_can_say_like_this);
        recommendLabel1 = (TextView) mPopView.findViewById(R.id.i_need_t1);
        recommendLabel2 = (TextView) mPopView.findViewById(R.id.i_need_t2);
        siriWaveView = (SiriWaveView) mPopView.findViewById(R.id.siri_wave_ios9);

        headerImage = (ImageView) mPopView.findViewById(R.id.assistant_pop_header_iv);
        closeButton = (ImageView) mPopView.findViewById(R.id.assistant_pop_close_iv);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        speakLayout = (FrameLayout) mPopView.findViewById(R.id.assistant_pop_speak_lay);
        speakButton = (ImageView) mPopView.findViewById(R.id.assistant_pop_speak_iv);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first because onResult appends to recognizedText, so the new session
                // would otherwise extend the text of the failed attempt.
                recognizedText = "";
                resultText.setText("");
                resultText.setVisibility(View.GONE);
                showPrompt();
                startListening();
            }
        });
    }

    /**
     * Error state: shows the given message together with the speak button for a retry; the
     * suggestion area appears only when a first suggestion text is stored.
     */
    private void showError(int resId) {
        hintText.setText(resId);
        hintText.setVisibility(View.VISIBLE);
        speakLayout.setVisibility(View.VISIBLE);
        recommendLabel1.setVisibility(View.GONE);
        recommendLabel2.setVisibility(View.GONE);
        resultText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(buttonText1)) {
            maybeLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setVoiceListener(VoiceListener listener) {
        this.listener = listener;
    }

    /**
     * paramsObj must not be null, while the arrays and imageStr are optional. Example:
     * recommendLabelArr ["a"] gives labelText1 "a" and, through optString, labelText2 "", so only
     * the first label is shown, as "a" wrapped in quotes.
     */
    public void show(JSONObject paramsObj) {

        // Returns before touching any view when there is no activity or it is finishing, so no
        // window is shown for it.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        resetViews();

        labelArray = paramsObj.optJSONArray("recommendLabelArr");
        buttonArray = paramsObj.optJSONArray("recommendButtonArr");
        if (labelArray != null && labelArray.length() > 0) {
            labelText1 = labelArray.optString(0);
            labelText2 = labelArray.optString(1);
        }
        if (buttonArray != null && buttonArray.length() > 0) {
            buttonText1 = buttonArray.optString(0);
            buttonText2 = buttonArray.optString(1);
            buttonText3 = buttonArray.optString(2);
        }
        if (!TextUtils.isEmpty(labelText1)) {
            recommendLabel1.setText("\"" + labelText1 + "\"");
            recommendLabel1.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(labelText2)) {
            recommendLabel2.setText("\"" + labelText2 + "\"");
            recommendLabel2.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(buttonText1)) {
            maybeText1.setText(buttonText1);
            maybeText1.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(buttonText2)) {
            maybeText2.setText(buttonText2);
            maybeText2.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(buttonText3)) {
            maybeText3.setText(buttonText3);
            maybeText3.setVisibility(View.VISIBLE);
        }
        // A missing imageStr yields an empty string from optString, and the header image is then
        // left as it was.
        String iconData = paramsObj.optString("imageStr");
        if (!TextUtils.isEmpty(iconData)) {
            Bitmap headerBitmap = decodeImage(iconData);
            headerImage.setImageBitmap(headerBitmap);
        }
        // Anchored to the activity's decor view, centred horizontally and 300 pixels below the
        // top.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
            300);

        // Runs 200 ms after the popup is placed: the wave is set up from the display metrics,
        // started, and only then does a listening session begin.
        siriWaveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                siriWaveView.setUp(dm, 85);
                siriWaveView.startWave();
                startListening();
            }
        }, 200);
    }

    /**
     * Also called from the speak button. Each call cancels and destroys any previous recognizer
     * before creating a new one for the activity and setting the dictation parameters.
     */
    public void startListening() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
        recognizer = SpeechRecognizer.createRecognizer(mActivity, null);
        //2.设置听写参数
        recognizer.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        recognizer.setParameter(SpeechConstant.SUBJECT, null);
        recognizer.setParameter(SpeechConstant.VAD_BOS, "9000");
        recognizer.setParameter(SpeechConstant.VAD_EOS, "1500");
        recognizer.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        recognizer.setParameter(SpeechConstant.SAMPLE_RATE, "16000");
        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, "iat.pcm");
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        recognizer.setParameter(SpeechConstant.DOMAIN, "iat");
        recognizer.setParameter(SpeechConstant.ENGINE_MODE, null);

        //3.开始听写
        recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                // Maps the reported volume to a wave gain of volume / 10 with a floor of 0.1:
                // volume 0 gives 0.1, volume 7 gives 0.7.
                float gain = (float) volume / 10;
                gain = gain < 0.1f ? 0.1f : gain;
                siriWaveView.setVolume(gain);
            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

            }

            @Override
            public void onEndOfSpeech() {
                Log.e("asos", "voice onEndOfSpeech ");
                // Only the animation stops here; the views change later in onResult or onError.
                siriWaveView.stopWave();
            }

            @Override
            public void onError(SpeechError arg0) {
                // Error code 10118 shows voiceline_txt5 and every other code shows voiceline_txt6,
                // both in the error state with the retry button.
                if (arg0.getErrorCode() == 10118) {
                    showError(R.string.voiceline_txt5);
                } else {
                    showError(R.string.voiceline_txt6);
                }
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                String text = parseResult(results.getResultString());
                // Partial results are appended in arrival order; isLast marks the final result,
                // after which the popup finishes.
                if (!TextUtils.isEmpty(text) && text.length() > 0) {
                    recognizedText += text;
                    showResult();
                }
                // With no listener the popup closes at once. With a listener, an empty total shows
                // voiceline_txt7 and leaves the popup open for a retry; otherwise it closes 1500
                // ms later and then passes the text on.
                if (isLast) {
                    // 语音结束后，如果没有监听器或者监听到了语音，则退出语音页面
                    if (listener == null) {
                        dismiss();
                    } else {
                        if (TextUtils.isEmpty(recognizedText)) {
                            showError(R.string.voiceline_txt7);
                        } else {
                            siriWaveView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // dismiss runs first and destroys the recognizer, but it does
                                    // not clear recognizedText, so the listener still receives the
                                    // full text.
                                    dismiss();
                                    listener.onVoiceResult(recognizedText);
                                }
                            }, 1500);
                        }
                    }
                }
            }
        });
    }

    /**
     * The window itself is closed only while the activity is alive, but the wave and recognizer
     * are stopped in either case; the recognizer is set to null so a later startListening skips
     * cancelling it.
     */
    @Override
    public void dismiss() {
        if (mActivity != null && !mActivity.isFinishing()) {
            super.dismiss();
        }
        if (siriWaveView != null) {
            siriWaveView.stop();
        }
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    /**
     * Joins the first candidate word of each entry in the ws array. Example:
     * {"ws":[{"cw":[{"w":"ni"}]},{"cw":[{"w":"hao"}]}]} gives "nihao". On malformed JSON the stack
     * trace is printed and the words joined so far are returned, possibly an empty string.
     */
    public String parseResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
