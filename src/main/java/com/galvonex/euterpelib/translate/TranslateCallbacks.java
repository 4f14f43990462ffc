package com.galvonex.euterpelib.translate;

/**
 * What a speech-to-text translation reports to its caller: the text as it arrives, then whether
 * it worked.
 */
public interface TranslateCallbacks {

    interface Listener {
        void onTranslateFinish(boolean isSuccess);

        void onTranslateText(String text);
    }
}
