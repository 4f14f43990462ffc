/*
 * Always returns an iFlytek-based recognizer wired to the given callback; callers see only
 * SpeechRecognizerApi.
 */
package com.galvonex.assistant.speech;

import android.content.Context;

import com.galvonex.assistant.speech.iflytek.IflytekSpeechRecognizer;

public class SpeechRecognizerFactory {
    public static SpeechRecognizerApi create(Context context, SpeechCallback callback) {
        return new IflytekSpeechRecognizer(context, callback);
    }
}
