/*
 * Exposes a reduced sound-effect interface over the SDK's effect manager, passing each call
 * straight through and returning the SDK's result codes unchanged.
 */
package com.zennoria.meeting.sdk.agora;

import com.zennoria.meeting.sdk.basis.AudioEffect;

import io.agora.rtc.IAudioEffectManager;

public class AudioEffectWrapper implements AudioEffect {
    private IAudioEffectManager audioEffectManager;

    public AudioEffectWrapper(IAudioEffectManager audioEffectManager) {
        this.audioEffectManager = audioEffectManager;
    }

    @Override
    public int playEffect(int soundId, String filePath) {
        // The remaining five playback arguments are fixed, so callers choose only the sound id and
        // the file.
        return audioEffectManager.playEffect(soundId,filePath,-1,1.0,0.0, 100.0,false);
    }

    @Override
    public int preloadEffect(int soundId, String filePath) {
        return audioEffectManager.preloadEffect(soundId,filePath);
    }

    @Override
    public int stopAllEffects() {
        return audioEffectManager.stopAllEffects();
    }
}
