package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for iFlytek MSC's cloud speech synthesis (vendor Msc.jar, not served). The engine
 * initialises, but the iFlytek cloud is not reachable here: each synthesis ends at once, on the
 * main thread, with MSC's "no network" error, as the SDK does without a connection. Nothing is
 * spoken or written.
 */
public class SpeechSynthesizer {
    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean speaking;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(() -> listener.onInit(0));
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        return fail(listener);
    }

    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        return fail(listener);
    }

    private int fail(SynthesizerListener listener) {
        speaking = true;
        handler.post(() -> {
            if (speaking) {
                speaking = false;
                if (listener != null) {
                    listener.onCompleted(SpeechError.noNetwork());
                }
            }
        });
        return 0;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void stopSpeaking() {
        speaking = false;
    }

    public boolean destroy() {
        speaking = false;
        handler.removeCallbacksAndMessages(null);
        return true;
    }
}
