package com.zennoria.meeting.sdk.basis;

/**
 * Beauty filter: contrast level (0 low, 1 normal, 2 high) and lightening, smoothness and redness,
 * each 0 to 1.
 */
public class BeautyParams {
    public int lighteningContrastLevel;
    public float lighteningLevel;
    public float smoothnessLevel;
    public float rednessLevel;

    public BeautyParams(int lighteningContrastLevel, float lighteningLevel, float smoothnessLevel, float rednessLevel) {
        this.lighteningContrastLevel = lighteningContrastLevel;
        this.lighteningLevel = lighteningLevel;
        this.smoothnessLevel = smoothnessLevel;
        this.rednessLevel = rednessLevel;
    }
}
