/*
 * Holds voice-change settings as text and hands them out as floats checked against fixed ranges,
 * along with the source file and a mode number. Instances come only from create(), and each setter
 * returns the same object so calls can be chained.
 */
package net.pellenix.soundtouch.lib.config;

import android.text.TextUtils;

import java.io.File;

public class SoundTouchConfig {
    //变调参数
    private String tempoChange = "0";
    /**
     * Like tempoChange, these stay as text until a getter parses them, so a bad string is stored
     * without complaint and only shows up later as a fallback value.
     */
    private String pitchSemiTones = "0";
    private String rateChange = "0";

    //原始文件的模式
    private int mode = 7;
    //原始文件路径
    private String originalFilePath;

    private SoundTouchConfig() {

    }

    public static SoundTouchConfig create() {
        return new SoundTouchConfig();
    }

    public SoundTouchConfig setTempoChange(String tempoChange) {
        this.tempoChange = tempoChange;
        return this;
    }

    public SoundTouchConfig setPitchSemiTones(String pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
        return this;
    }

    public SoundTouchConfig setRateChange(String rateChange) {
        this.rateChange = rateChange;
        return this;
    }

    public SoundTouchConfig setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
        return this;
    }

    /**
     * Nothing in this class assigns mode after its initializer, so this returns 7, which
     * ConverterFactory maps to PcmConverter.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Returns null both when no path was set or it is empty and when the path names nothing on
     * disk.
     */
    public File getOriginalFile() {
        if (!TextUtils.isEmpty(originalFilePath)) {
            File originalFile = new File(originalFilePath);
            if (originalFile.exists()) {
                return originalFile;
            }
        }

        return null;
    }

    /**
     * Bounds are inclusive: "100" passes, "150" gives 0, and "abc" throws NumberFormatException,
     * which is caught and also gives 0.
     */
    public float getTempoChange() {
        try {
            float tempoChangeF = Float.parseFloat(tempoChange);
            if (tempoChangeF < -50 || tempoChangeF > 100) {
                return 0;
            }
            return tempoChangeF;
        } catch (NumberFormatException e) {
        }

        return 0;
    }

    /**
     * Allows -12 to 12; out-of-range or unparsable text falls back to 1, not 0, so "13" returns 1
     * while "0" returns 0.
     */
    public float getPitchSemiTones() {
        try {
            float pitchSemiTonesF = Float.parseFloat(pitchSemiTones);
            if (pitchSemiTonesF < -12 || pitchSemiTonesF > 12) {
                return 1;
            }
            return pitchSemiTonesF;
        } catch (NumberFormatException e) {
        }

        return 1;
    }

    public float getRateChange() {
        try {
            float rateChangeF = Float.parseFloat(rateChange);
            if (rateChangeF < -50 || rateChangeF > 100) {
                return 0;
            }
            return rateChangeF;
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    @Override
    public String toString() {
        return "SoundTouchConfig{" +
                "tempoChange='" + tempoChange + '\'' +
                ", pitchSemiTones='" + pitchSemiTones + '\'' +
                ", rateChange='" + rateChange + '\'' +
                ", originalFilePath='" + originalFilePath + '\'' +
                '}';
    }
}
