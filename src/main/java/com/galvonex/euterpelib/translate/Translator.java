package com.galvonex.euterpelib.translate;

import android.content.Context;

import com.galvonex.euterpelib.speech.IflytekRecognizer;
import com.galvonex.euterpelib.speech.SpeechCallbacks;

/**
 * Turns a recorded 16 kHz PCM file into text with the speech recognizer and hands the text to the
 * listener given in init.
 */
public class Translator {
    private IflytekRecognizer recognizer;

    public void init(Context context, final TranslateCallbacks.Listener listener) {
        recognizer = new IflytekRecognizer(context, new SpeechCallbacks.RecognizeListener() {
            @Override
            public void onFinish(boolean isSuccess) {
                listener.onTranslateFinish(isSuccess);
            }

            @Override
            public void onText(String text) {
                listener.onTranslateText(text);
            }
        });
        recognizer.initRecognizer();
    }

    public void translatePcm(String path, String fileName) {
        recognizer.recognize(path, fileName);
    }
}
