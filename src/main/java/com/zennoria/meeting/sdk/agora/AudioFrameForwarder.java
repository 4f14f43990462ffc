/*
 * Adapts an AudioFrameCallback to the SDK's audio frame observer so that only recorded microphone
 * frames reach the callback. Each recorded frame is logged with its sizes, then passed on
 * unchanged, and the callback's boolean is returned to the SDK. Every playback and mixed-frame
 * hook returns true without touching the callback. AgoraMeetingEngine builds it only with a
 * non-null callback.
 */
package com.zennoria.meeting.sdk.agora;

import com.zennoria.meeting.sdk.basis.AudioFrameCallback;

import io.agora.rtc.IAudioFrameObserver;

class AudioFrameForwarder implements IAudioFrameObserver {

    private AudioFrameCallback frameCallback;

    public AudioFrameForwarder(AudioFrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    @Override
    public boolean isMultipleChannelFrameWanted() {
        return true;
    }

    @Override
    public boolean onRecordFrame(byte[] samplesSize, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
        // samplesSize is the sample buffer itself, so its length in bytes is what gets logged;
        // this runs for every recorded frame.
        LogUtil.debug("onRecordFrame: samplesSize=" + samplesSize.length + "|numOfSamples=" + numOfSamples +
                "|bytesPerSample=" + bytesPerSample + "|channels=" + channels + "|samplesPerSec=" + samplesPerSec);
        return frameCallback.onRecordFrame(samplesSize, numOfSamples, bytesPerSample, channels, samplesPerSec);
    }

    @Override
    public boolean onPlaybackFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
        // Playback-side hooks accept the frame with true and never inspect the data.
        return true;
    }

    @Override
    public boolean onPlaybackFrameBeforeMixing(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec, int uid) {
        return true;
    }

    @Override
    public boolean onPlaybackFrameBeforeMixingEx(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec, int uid, String channelId) {
        return true;
    }

    @Override
    public boolean onMixedFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
        return true;
    }
}
