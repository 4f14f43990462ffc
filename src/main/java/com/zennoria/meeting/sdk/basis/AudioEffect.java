package com.zennoria.meeting.sdk.basis;

/**
 * Sound effects played by the engine (ring tones); results are the engine's status codes, 0 = ok.
 */
public interface AudioEffect {

    /**
     * Plays the file in a loop until stopped.
     */
    int playEffect(int soundId, String filePath);

    int preloadEffect(int soundId, String filePath);

    int stopAllEffects();
}
