/*
 * Wraps an iFlytek SpeechRecognizer behind SpeechRecognizerApi and owns the
 * IflytekRecognizerListener that turns its events into SpeechCallback calls. The constructor
 * creates the recognizer, sets its vad_bos and vad_eos parameters, then turns push-to-talk off.
 * Start and stop act only when the recognizer exists and its listening state allows it, and
 * destroy releases it.
 */
package com.galvonex.assistant.speech.iflytek;

import android.content.Context;

import com.iflytek.cloud.SpeechRecognizer;
import com.galvonex.assistant.speech.SpeechCallback;
import com.galvonex.assistant.speech.SpeechRecognizerApi;

public class IflytekSpeechRecognizer implements SpeechRecognizerApi {

    private SpeechRecognizer recognizer;
    private IflytekRecognizerListener callback;

    public IflytekSpeechRecognizer(Context context, SpeechCallback callback) {
        this.callback = new IflytekRecognizerListener(callback);
        // Every method checks recognizer for null before using it, so a failed creation makes them
        // do nothing.
        recognizer = SpeechRecognizer.createRecognizer(context, null);

        if (recognizer != null) {
            recognizer.setParameter("vad_bos", String.valueOf(6000));
            recognizer.setParameter("vad_eos", String.valueOf(1500));
        }

        // Runs after the listener exists so spaceless can be set on it; with false, asr_ptt
        // becomes "0" and segments are joined with spaces.
        setPushToTalk(false);
    }

    @Override
    public void setNoiseFilter(boolean filter) {
        if (this.callback != null) {
            this.callback.setNoiseFilter(filter);
        }
    }

    /**
     * Keeps the engine flag and the listener's spacing in step: turning push-to-talk on sets
     * asr_ptt to "1" and joins segments with no separator.
     */
    public void setPushToTalk(boolean pushToTalk) {
        if (recognizer != null) {
            recognizer.setParameter("asr_ptt", pushToTalk ? "1" : "0");
        }

        if (this.callback != null) {
            this.callback.setSpaceless(pushToTalk);
        }
    }

    @Override
    public boolean isListening() {
        return recognizer != null && recognizer.isListening();
    }

    public void startListeningToFile(String path) {
        if (recognizer != null) {
            // Set even if a session is already running; startListening passes null here, and it is
            // set the same way.
            recognizer.setParameter("asr_audio_path", path);
            // 开始听写并设置监听器
            if (!recognizer.isListening()) {
                // A call made while already listening does nothing, so a second session never
                // starts on top of the first.
                recognizer.startListening(callback);
            }
        }
    }

    @Override
    public void startListening() {
        startListeningToFile(null);
    }

    @Override
    public void stopListening() {
        if (recognizer != null && recognizer.isListening()) {
            if (this.callback != null) {
                // Marked before stopping so that any later onError in this session reports no
                // error; this happens only when a session is running.
                this.callback.setUserStopped(true);
            }

            recognizer.stopListening();
        }
    }

    @Override
    public void destroy() {
        if (recognizer != null) {
            recognizer.destroy();
        }
    }
}
