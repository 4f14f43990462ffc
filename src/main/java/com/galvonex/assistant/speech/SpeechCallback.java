/*
 * Events a speech recognizer reports back; IflytekRecognizerListener calls these as recognition
 * progresses.
 */
package com.galvonex.assistant.speech;

public interface SpeechCallback {
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onError(String code, String description);

    void onPartialResult(String resultString, boolean isLast, String result);

    void onVolumeChanged(float volume);
}
