/*
 * Text-to-speech contract: speak text with a callback listener, query or stop playback, and
 * release the engine.
 */
package com.galvonex.assistant.synthesize;

import com.iflytek.cloud.SynthesizerListener;

public interface Synthesizer {
    void destroy();

    boolean isSpeaking();

    void speak(String content, SynthesizerListener listener);

    void stopSpeaking();
}
