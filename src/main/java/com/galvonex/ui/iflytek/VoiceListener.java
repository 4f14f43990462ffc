package com.galvonex.ui.iflytek;

/**
 * onVoiceResult gets all fragments joined; a dialog sends onVoiceCancelled at most once.
 */
public interface VoiceListener {
    void onVoiceResult(String text);

    void onVoiceCancelled();
}
