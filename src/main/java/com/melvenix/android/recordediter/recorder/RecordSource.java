package com.melvenix.android.recordediter.recorder;

import android.media.AudioRecord;

/**
 * The microphone as a source of PCM bytes: an AudioRecord built from an {@link AudioConfig}, read
 * while pulling is enabled.
 */
public interface RecordSource {

    AudioConfig config();

    /** Created on first use and kept. */
    AudioRecord audioRecord();

    int minimumBufferSize();

    boolean isEnabledToBePulled();

    void setEnabledToBePulled(boolean enabled);

    /** Stops and releases the AudioRecord; the next {@link #audioRecord()} makes a new one. */
    void release();

    class RecordSourceBuilder implements RecordSource {
        private final AudioConfig config;
        private final int minimumBufferSize;
        private AudioRecord audioRecord;
        private volatile boolean pull;

        public RecordSourceBuilder(AudioConfig config) {
            this.config = config;
            int size = AudioRecord.getMinBufferSize(config.frequency(), config.channelMask(), config.encoding());
            // A failed query (error codes are negative) falls back to 100 ms of audio.
            this.minimumBufferSize = size > 0 ? size
                    : config.frequency() * config.channels() * config.bitsPerSample() / 8 / 10;
        }

        @Override
        public AudioConfig config() {
            return config;
        }

        @Override
        public synchronized AudioRecord audioRecord() {
            if (audioRecord == null) {
                audioRecord = new AudioRecord(config.source(), config.frequency(), config.channelMask(),
                        config.encoding(), minimumBufferSize);
            }
            return audioRecord;
        }

        @Override
        public int minimumBufferSize() {
            return minimumBufferSize;
        }

        @Override
        public boolean isEnabledToBePulled() {
            return pull;
        }

        @Override
        public void setEnabledToBePulled(boolean enabled) {
            pull = enabled;
        }

        @Override
        public synchronized void release() {
            pull = false;
            if (audioRecord != null) {
                try {
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.stop();
                    }
                } catch (IllegalStateException ignored) {
                }
                audioRecord.release();
                audioRecord = null;
            }
        }
    }
}
