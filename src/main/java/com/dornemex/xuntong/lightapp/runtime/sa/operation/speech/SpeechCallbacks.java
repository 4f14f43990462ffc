/*
 * Listener contract through which SpeechRecognizeService notifies its observers of speech start,
 * volume, partial results, end and errors.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

import com.melvenix.android.bizservice.BaseObservableService;

public interface SpeechCallbacks {
    interface SpeechListener extends BaseObservableService.Listener {
        void onBeginOfSpeech();

        void onVolumeChanged(float percent);

        void onResult(String result, boolean isLast, String allDocumentResult);

        void onEndOfSpeech();

        void onError(String errorCode, String errorMessage);
    }
}
