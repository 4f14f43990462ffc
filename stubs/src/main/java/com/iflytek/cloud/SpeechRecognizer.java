package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for iFlytek MSC's cloud dictation (vendor Msc.jar, not served). The iFlytek cloud is
 * not reachable here: a started session ends at once, on the main thread, with MSC's
 * "no network" error, as the SDK does without a connection. No text is ever recognised.
 */
public class SpeechRecognizer {
    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        listening = true;
        handler.post(() -> {
            if (listening) {
                listening = false;
                listener.onError(SpeechError.noNetwork());
            }
        });
        return 0;
    }

    /** Audio written by the app has no cloud to go to; it is dropped. */
    public int writeAudio(byte[] buffer, int offset, int length) {
        return listening ? 0 : SpeechError.ERROR_NO_NETWORK;
    }

    public boolean isListening() {
        return listening;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
    }

    public boolean destroy() {
        listening = false;
        handler.removeCallbacksAndMessages(null);
        return true;
    }
}
