/*
 * Decorates a RequestBody: type and length pass through, and writeTo sends the wrapped body
 * through a counting sink that turns the bytes written into a percentage.
 */
package com.galvonex.networksdk.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps an upload body and reports to its ProgressListener how much of it was written, in percent.
 */
public class NetworkListeners extends RequestBody {

    public interface ProgressListener {
        void onRequestProgress(int progress);
    }

    private final RequestBody body;
    private final ProgressListener listener;

    public NetworkListeners(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        Sink counting = new ForwardingSink(sink) {
            private long written;
            private int lastProgress = -1;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Example: 250 of 1000 bytes gives 25; an unknown (-1) or zero length reports 0
                // throughout.
                int progress = total > 0 ? (int) (written * 100 / total) : 0;
                // Reports only when the percentage changes; lastProgress starts at -1, so the
                // first write reports even 0.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    listener.onRequestProgress(progress);
                }
            }
        };
        BufferedSink buffered = Okio.buffer(counting);
        body.writeTo(buffered);
        // Flushing pushes the last buffered bytes through the counting sink, so the final
        // percentage is reported before writeTo returns; the listener runs on whatever thread
        // writes the body.
        buffered.flush();
    }
}
