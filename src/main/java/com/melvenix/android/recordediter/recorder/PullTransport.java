/*
 * Runs a blocking read loop on the AudioRecord of a RecordSource, writing each read to an output
 * stream and, when a listener is set, passing a copy of it to the listener on the main thread.
 * Another thread ends the loop by calling stop(), which clears the source's pull flag.
 */
package com.melvenix.android.recordediter.recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pulls the microphone on the calling thread and writes each chunk to a stream, until the source
 * stops being pullable.
 */
public interface PullTransport {

    /** Blocks: records into the stream until {@link #stop()}. */
    void start(OutputStream outputStream) throws IOException;

    void stop();

    RecordSource source();

    interface OnAudioChunkPulledListener {
        /** Called on the main thread for every chunk read. */
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final RecordSource source;
        private final OnAudioChunkPulledListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());

        public Default(RecordSource source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }

        public Default(RecordSource source) {
            this(source, null);
        }

        @Override
        public RecordSource source() {
            return source;
        }

        @Override
        public void start(OutputStream outputStream) throws IOException {
            AudioRecord audioRecord = source.audioRecord();
            // The flag is set before recording starts so the loop below runs until stop() clears
            // it.
            source.setEnabledToBePulled(true);
            audioRecord.startRecording();
            try {
                // One buffer of the source's minimum size is reused for every read.
                byte[] buffer = new byte[source.minimumBufferSize()];
                while (source.isEnabledToBePulled()) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read <= 0) {
                        // An error code (or nothing read) ends the recording rather than spinning.
                        if (read < 0) {
                            break;
                        }
                        // A zero-length read loops back to read again, checking the flag first.
                        continue;
                    }
                    outputStream.write(buffer, 0, read);
                    if (listener != null) {
                        // The buffer is cloned because the next read overwrites it before the
                        // posted runnable runs on the main thread.
                        final AudioChunk chunk = new AudioChunk.Bytes(buffer.clone(), read);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAudioChunkPulled(chunk);
                            }
                        });
                    }
                }
            } finally {
                try {
                    // Runs even when a write throws, so the microphone always stops here; an
                    // IllegalStateException from a record that is not recording is ignored.
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
            }
        }

        @Override
        public void stop() {
            // Only clears the flag; the loop in start ends once its current read returns.
            source.setEnabledToBePulled(false);
        }
    }
}
