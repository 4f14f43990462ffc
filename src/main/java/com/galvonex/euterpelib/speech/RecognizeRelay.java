/*
 * Public entry point that owns one RecognizerSession and passes its text and finish events on to
 * the caller's RecognizeCallback. Events are dropped while no callback is set. recognize does
 * nothing before start or after release.
 */
package com.galvonex.euterpelib.speech;

import android.content.Context;

public class RecognizeRelay implements SpeechCallbacks.RecognizeCallback {

    private Context mContext = null;
    private SpeechCallbacks.RecognizeCallback callback = null;
    private RecognizerSession session = null;

    /**
     * The session is created only on the first call. Later calls just swap the callback that
     * events go to. The method returns true whenever both arguments are non-null, whether or not
     * the recognizer initialised.
     */
    public boolean start(Context mContext, SpeechCallbacks.RecognizeCallback callback) {
        if (mContext == null || callback == null) return false;
        this.callback = callback;
        this.mContext = mContext;
        if (session == null) {
            session = new RecognizerSession(this);
            session.start(this.mContext);
        }
        return true;
    }

    public void release() {
        if (session != null) {
            session.release();
            session = null;
        }
    }

    public void recognize(String path, String fName) {
        if (session != null) {
            session.recognize(path, fName);
        }
    }

    @Override public void onFinish2(boolean isSuccess) {
        if(callback!=null){
            callback.onFinish2(isSuccess);
        }
    }

    @Override public void onText(String text) {
        if(callback!=null){
            callback.onText(text);
        }
    }
}
