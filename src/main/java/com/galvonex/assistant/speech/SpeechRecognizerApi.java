/*
 * Recognizer operations callers need, independent of the speech engine behind them.
 */
package com.galvonex.assistant.speech;

public interface SpeechRecognizerApi {
    void setNoiseFilter(boolean filter);

    boolean isListening();

    void startListening();

    void stopListening();

    void destroy();
}
