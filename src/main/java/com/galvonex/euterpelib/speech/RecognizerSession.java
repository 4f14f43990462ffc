/*
 * Adapts IflytekRecognizer's RecognizeListener events to a RecognizeCallback, renaming onFinish to
 * onFinish2. start must run before recognize or release, because both use the recognizer that only
 * start assigns.
 */
package com.galvonex.euterpelib.speech;

import android.content.Context;

public class RecognizerSession implements SpeechCallbacks.RecognizeListener {
    private SpeechCallbacks.RecognizeCallback callback = null;
    private IflytekRecognizer recognizer = null;

    public RecognizerSession(SpeechCallbacks.RecognizeCallback callback) {
        this.callback = callback;
    }

    public void release() {
        recognizer.release();
    }

    public void recognize(String path, String fName) {
        recognizer.recognize(path, fName);
    }

    @Override public void onText(String text) {
        callback.onText(text);
    }

    @Override public void onFinish(boolean isSuccess) {
        callback.onFinish2(isSuccess);
    }

    /**
     * Returns whether the SDK recognizer was created and configured.
     */
    public boolean start(Context context) {
        recognizer = new IflytekRecognizer(context, this);
        return recognizer.initRecognizer();
    }
}
