/*
 * A plain immutable pair of a uid and its volume; the engine hands an array of these to
 * onAudioVolumeChanged.
 */
package com.zennoria.meeting.sdk.basis;

/**
 * How loud a user speaks, 0 to 100.
 */
public class AudioVolumeInfo {
    private final String uid;
    private final int volume;

    public AudioVolumeInfo(String uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }

    public String getUid() {
        return uid;
    }

    public int getVolume() {
        return volume;
    }
}
