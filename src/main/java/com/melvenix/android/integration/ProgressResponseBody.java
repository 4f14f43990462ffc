/*
 * Wraps a response body so each read of its bytes is counted and reported to a ProgressListener
 * along with the request URL and the expected length. Content type and length pass straight
 * through to the wrapped body. Only reads through source() are counted, and a consumer must read
 * through that one source for the running total to stay right.
 */
package com.melvenix.android.integration;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * A response body that reports to the listener how far it has been read.
 */
public class ProgressResponseBody extends ResponseBody {
    private final HttpUrl url;
    private final ResponseBody body;
    private final ProgressListener listener;
    /**
     * Built on first call and then kept, so every caller reads one counting stream and the total
     * is not reset by a second wrapper.
     */
    private BufferedSource source;

    public ProgressResponseBody(HttpUrl url, ResponseBody body, ProgressListener listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(counting(body.source()));
        }
        return source;
    }

    private Source counting(Source in) {
        return new ForwardingSource(in) {
            // Running byte count for this one body, starting at zero.
            private long totalRead;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                long length = body.contentLength();
                // At end of stream the total is set to the full length, which is -1 when the
                // length is unknown, so the last report says the download has finished.
                if (read == -1) {
                    totalRead = length;
                } else {
                    totalRead += read;
                }
                // The listener is called on every read, including the end-of-stream one, so any
                // throttling is left to the listener.
                listener.update(url, totalRead, length);
                return read;
            }
        };
    }
}
