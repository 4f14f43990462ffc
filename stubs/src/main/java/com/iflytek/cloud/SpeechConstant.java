/*
 * Holds only the few parameter names this program sets, unlike MSC's class, which defines many
 * more.
 */
package com.iflytek.cloud;

/**
 * Stand-in for iFlytek MSC's parameter names.
 */
public class SpeechConstant {
    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String SUBJECT = "subject";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String SAMPLE_RATE = "sample_rate";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String DOMAIN = "domain";
    public static final String ENGINE_MODE = "engine_mode";
    public static final String AUDIO_SOURCE = "audio_source";
}
