/*
 * Process-wide singleton that wraps one recognizer from SpeechRecognizerFactory and fans its
 * callbacks out to registered SpeechListeners. Each recognizer callback becomes an UpdateType plus
 * arguments through notifyUpdate. dispatchUpdate then unpacks those into the matching listener
 * method. The recognizer is destroyed at end of speech, and getRecognizer recreates it on the next
 * isListening or startListening.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

import android.os.Message;

import com.melvenix.android.bizservice.BaseObservableService;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.assistant.speech.SpeechCallback;
import com.galvonex.assistant.speech.SpeechRecognizerApi;
import com.galvonex.assistant.speech.SpeechRecognizerFactory;

public class SpeechRecognizeService extends BaseObservableService<SpeechCallbacks.SpeechListener, SpeechRecognizeService.UpdateType> implements SpeechCallbacks {
    private SpeechRecognizerApi recognizer;

    private SpeechRecognizeService() {
        initRecognizer();
    }

    /**
     * volatile, so the double-checked lazy init in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SpeechRecognizeService instance;

    public static SpeechRecognizeService getInstance() {
        if (instance == null) {
            synchronized (SpeechRecognizeService.class) {
                if (instance == null)
                    instance = new SpeechRecognizeService();
            }
        }
        return instance;
    }

    private void initRecognizer() {
        // Built with the application context rather than an activity.
        recognizer = SpeechRecognizerFactory.create(ResourceUtils.getAppContext(), new SpeechCallback() {
            @Override
            public void onBeginOfSpeech() {
                notifyUpdate(UpdateType.START);
            }

            @Override
            public void onVolumeChanged(float percent) {
                notifyUpdate(UpdateType.VOLUME, percent);
            }

            @Override
            public void onPartialResult(String result, boolean isLast, String allResult) {
                // Partial results are packed into one RecognizeResult because dispatchUpdate reads
                // them back as a single argument.
                notifyUpdate(UpdateType.RESULT, new RecognizeResult(result, isLast, allResult));
            }

            @Override
            public void onEndOfSpeech() {
                notifyUpdate(UpdateType.END);
                // the recognizer is released after each session and recreated on demand
                if (recognizer != null) {
                    recognizer.destroy();
                    recognizer = null;
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                notifyUpdate(UpdateType.ERROR, new RecognizeError(errorCode, errorMessage));
            }
        });
        // Noise filtering is switched off on every newly created recognizer, including those
        // recreated after a session.
        recognizer.setNoiseFilter(false);
    }

    private SpeechRecognizerApi getRecognizer() {
        if (recognizer == null) {
            initRecognizer();
        }
        return recognizer;
    }

    @Override
    protected void dispatchUpdate(SpeechCallbacks.SpeechListener listener, UpdateType type, Object... args) {
        switch (type) {
            case START:
                listener.onBeginOfSpeech();
                break;
            case VOLUME:
                // args[0] is the float boxed by onVolumeChanged; the cast unboxes it.
                listener.onVolumeChanged((float) args[0]);
                break;
            case ERROR:
                // Error details travel as one RecognizeError so code and message arrive together.
                RecognizeError error = (RecognizeError) args[0];
                listener.onError(error.errorCode,error.errorMessage);
                break;
            case RESULT:
                RecognizeResult result = (RecognizeResult) args[0];
                listener.onResult(result.result, result.isLast, result.allResult);
                break;
            case END:
                listener.onEndOfSpeech();
                break;
        }

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    /**
     * Asking whether it is listening creates a new recognizer if the last one was destroyed.
     */
    public boolean isListening() {
        return getRecognizer().isListening();
    }

    public void startListening() {
        getRecognizer().startListening();
    }

    public void stopListening() {
        // The field is checked first, so stopping with no recognizer does nothing instead of
        // creating one just to stop it.
        if (recognizer != null)
            getRecognizer().stopListening();
    }

    public enum UpdateType {
        START, VOLUME, RESULT, ERROR, END;
    }
}
