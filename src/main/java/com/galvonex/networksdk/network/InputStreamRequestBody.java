/*
 * Streams an upload part from an INamedInputStream; contentLength is not overridden, so OkHttp
 * treats the length as unknown (-1).
 */
package com.galvonex.networksdk.network;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A multipart part whose bytes come from an INamedInputStream, opened when the body is written.
 */
public class InputStreamRequestBody extends RequestBody {

    private final MediaType mediaType;
    private final INamedInputStream input;

    public InputStreamRequestBody(MediaType mediaType, INamedInputStream input) {
        this.mediaType = mediaType;
        this.input = input;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh stream on each write lets a retried request send the bytes from the start;
        // closing the source also closes this stream.
        InputStream in = input.createInputStream();
        try (Source source = Okio.source(in)) {
            sink.writeAll(source);
        }
    }
}
