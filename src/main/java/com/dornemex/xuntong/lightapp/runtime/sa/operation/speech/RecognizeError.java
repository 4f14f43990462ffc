package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

/**
 * A recognizer error as the recognizer reports it.
 */
class RecognizeError {
    final String errorCode;
    final String errorMessage;

    RecognizeError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
