/*
 * Adapts iFlytek's `SpeechSynthesizer` to the `Synthesizer` interface. Every method checks for a
 * null engine, so if creation returned null the methods have no effect and `isSpeaking` returns
 * false.
 */
package com.galvonex.assistant.synthesize.iflytek;

import android.content.Context;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.galvonex.assistant.synthesize.Synthesizer;

public class IFlyTekSynthesizeManager implements Synthesizer {

    private SpeechSynthesizer synthesizer;

    public IFlyTekSynthesizeManager(Context context) {
        // Passes null as the initialization listener, so the result of engine initialization is
        // not observed here.
        synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
    }

    @Override
    public void speak(String content, SynthesizerListener listener) {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.startSpeaking(content, listener);
        }
    }

    @Override
    public void destroy() {
        if (synthesizer != null) {
            synthesizer.destroy();
        }
    }

    @Override
    public boolean isSpeaking() {
        return synthesizer != null && synthesizer.isSpeaking();
    }

    @Override
    public void stopSpeaking() {
        if (synthesizer != null && synthesizer.isSpeaking()) {
            synthesizer.stopSpeaking();
        }
    }
}
