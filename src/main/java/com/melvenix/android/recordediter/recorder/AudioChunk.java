/*
 * Wraps one microphone read as a byte array plus the count of valid bytes in it, and measures its
 * peak level.
 */
package com.melvenix.android.recordediter.recorder;

/**
 * One read from the microphone: 16-bit little-endian PCM.
 */
public interface AudioChunk {

    /** The loudest sample of the chunk, 0 to 32767. */
    double maxAmplitude();

    byte[] toBytes();

    int readCount();

    class Bytes implements AudioChunk {
        private final byte[] bytes;
        private final int readCount;

        public Bytes(byte[] bytes, int readCount) {
            this.bytes = bytes;
            this.readCount = readCount;
        }

        @Override
        public double maxAmplitude() {
            int max = 0;
            // Steps by two over readCount only, so bytes past the read and a trailing odd byte are
            // skipped.
            for (int i = 0; i + 1 < readCount; i += 2) {
                int sample = (short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8));
                int abs = Math.abs(sample);
                if (abs > max) {
                    max = abs;
                }
            }
            // Bytes 0x00, 0x80 decode to -32768, whose absolute value 32768 is capped here to keep
            // the 0 to 32767 range.
            return Math.min(max, 32767);
        }

        @Override
        public byte[] toBytes() {
            return bytes;
        }

        @Override
        public int readCount() {
            return readCount;
        }
    }
}
