/*
 * Gives empty bodies for every `SynthesizerListener` callback. Callers can subclass it and
 * override only the events they need, such as completion, instead of implementing all seven
 * methods.
 */
package com.galvonex.assistant.synthesize.iflytek;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

public class SynthesizerListenerAdapter implements SynthesizerListener {
    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {

    }

    @Override
    public void onCompleted(SpeechError speechError) {

    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

    @Override
    public void onSpeakBegin() {

    }

    @Override
    public void onSpeakPaused() {

    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {

    }

    @Override
    public void onSpeakResumed() {

    }
}
