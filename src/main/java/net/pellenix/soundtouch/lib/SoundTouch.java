/*
 * Wraps a native library that is loaded once when the class initializes. Each instance gets a
 * native handle in its constructor and passes it to every native call. Callers set rate, pitch and
 * tempo, then call transcodeFile, which processes one file into another and returns the native
 * status code.
 */
package net.pellenix.soundtouch.lib;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * SoundTouch是一个开放源代码库，用于更改音频流或音轨的音调、速度和播放速率。
 */
public final class SoundTouch {

    public static boolean loggingEnabled = true;
    /**
     * Gates both logWarn and logDebug: while false, neither writes to the log.
     */
    public static boolean debugMode = false;
    /**
     * Computed once at class initialization from the external storage directory.
     */
    public static String workDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "soundTouch";

    static {
        // Fails with UnsatisfiedLinkError during class initialization if the native library cannot
        // be loaded.
        System.loadLibrary("soundtouch");
    }

    /**
     * Zero until the constructor stores the value from newInstance.
     */
    long handle = 0;

    public SoundTouch() {
        this.handle = newInstance();
    }

    public static void logWarn(String msg) {
        if (debugMode) {
            Log.w("SoundTouch", msg);
        }
    }

    public static void logDebug(String msg) {
        if (debugMode) {
            Log.d("SoundTouch", msg);
        }
    }

    /**
     * 设置播放速率变化
     *
     * @param rate 速率变化值
     */
    public void setRate(float rate) {
        setRateChange(handle, rate);
    }

    /**
     * 设置音调变化（半音）：上调或下调音阶
     *
     * @param pitch 音调变化的半音数
     */
    public void setPitch(float pitch) {
        setPitchSemiTones(handle, pitch);
    }

    /**
     * 设置节奏变化：减慢或加快速度
     *
     * @param tempo 节奏变化值
     */
    public void setTempo(float tempo) {
        setTempoChange(handle, tempo);
    }

    /**
     * @param source 待转换的音频文件路径
     * @param target 转换后的音频文件将存放的路径
     * @return 文件处理状态
     */
    public int transcodeFile(String source, String target) {
        return processFile(handle, source, target);
    }

    /**
     * 获取错误的说明信息
     *
     * @return 错误说明
     */
    public static final native String getErrorString();

    /**
     * 创建本地实例，返回其句柄
     */
    private static final native long newInstance();

    private final native void setRateChange(long handle, float rate);

    private final native void setTempoChange(long handle, float tempo);

    private final native void setPitchSemiTones(long handle, float pitch);

    /**
     * 处理输入文件并将结果写入输出文件
     *
     * @param inputFile  原始音频文件
     * @param outputFile 转换后的音频文件
     * @return 文件处理错误代码
     */
    private final native int processFile(long handle, String inputFile, String outputFile);

}
