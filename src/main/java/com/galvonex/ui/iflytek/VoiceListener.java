package com.galvonex.ui.iflytek;

/**
 * onResult gets all fragments joined; a dialog sends onFailed at most once.
 */
public interface VoiceListener {
    void onResult(String text);

    void onFailed();
}
