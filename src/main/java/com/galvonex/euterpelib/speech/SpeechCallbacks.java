/*
 * Defines the recognizer-side listener and the caller-side callback, which differ only in the name
 * of their finish method.
 */
package com.galvonex.euterpelib.speech;

public interface SpeechCallbacks {

    public interface RecognizeListener{
        public void onFinish(boolean isSuccess);

        public void onText(String text);
    }

    public interface RecognizeCallback{
        public void onFinish2(boolean isSuccess);

        public void onText(String text);
    }
}
