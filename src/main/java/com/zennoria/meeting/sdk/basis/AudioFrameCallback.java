package com.zennoria.meeting.sdk.basis;

/**
 * Receives the recorded (microphone) PCM frames; the result goes back to the engine.
 */
public interface AudioFrameCallback {

    boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
}
