package com.melvenix.android.bizservice;

/**
 * The voice player (VoicePlayerService) and what it tells its listeners.
 */
public interface IPlayVoiceService {

    enum UpdateType {
        PLAY_END
    }

    interface PlayVoiceListener {
        void onCompletion();
    }
}
