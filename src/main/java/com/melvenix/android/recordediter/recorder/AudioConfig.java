/*
 * Holds the four values AudioRecord is built from and derives sample width and channel count from
 * them, which RecordSource uses for its fallback buffer size and Recorder for its WAV header.
 */
package com.melvenix.android.recordediter.recorder;

import android.media.AudioFormat;

/**
 * What {@link android.media.AudioRecord} records: source, sample encoding, channel mask and rate.
 */
public interface AudioConfig {

    int source();

    int encoding();

    int channelMask();

    int frequency();

    /** 16 for ENCODING_PCM_16BIT, 8 otherwise. */
    byte bitsPerSample();

    /** 1 for a mono channel mask, 2 otherwise. */
    int channels();

    /**
     * The values as AudioRecord takes them, e.g. (MIC = 1, ENCODING_PCM_16BIT = 2,
     * CHANNEL_IN_MONO = 16, 16000).
     */
    class AudioConfigBuilder implements AudioConfig {
        private final int source;
        private final int encoding;
        private final int channelMask;
        private final int frequency;

        /**
         * Values are stored as given, unchecked.
         */
        public AudioConfigBuilder(int source, int encoding, int channelMask, int frequency) {
            this.source = source;
            this.encoding = encoding;
            this.channelMask = channelMask;
            this.frequency = frequency;
        }

        @Override
        public int source() {
            return source;
        }

        @Override
        public int encoding() {
            return encoding;
        }

        @Override
        public int channelMask() {
            return channelMask;
        }

        @Override
        public int frequency() {
            return frequency;
        }

        @Override
        public byte bitsPerSample() {
            // Any encoding other than ENCODING_PCM_16BIT, such as ENCODING_PCM_8BIT, yields 8;
            // with 16 bits, 16000 Hz mono gives a byte rate of 16000 * 1 * 16 / 8 = 32000.
            return (byte) (encoding == AudioFormat.ENCODING_PCM_16BIT ? 16 : 8);
        }

        @Override
        public int channels() {
            // Only CHANNEL_IN_MONO counts as one channel; any other mask, e.g. CHANNEL_IN_STEREO,
            // is taken as two.
            return channelMask == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        }
    }
}
