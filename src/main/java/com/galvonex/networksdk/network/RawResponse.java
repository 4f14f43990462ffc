package com.galvonex.networksdk.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * The HTTP answer handed to Request.parseNetworkResponse: status, headers and the body, read
 * whole through getData() or streamed through getInputStream().
 */
public class RawResponse {

    private final int statusCode;
    private final Map<String, String> headers = new HashMap<>();
    private final ResponseBody body;
    private byte[] data;
    private boolean streamTaken;

    public RawResponse(okhttp3.Response response) {
        statusCode = response.code();
        for (String name : response.headers().names()) {
            headers.put(name, response.header(name));
        }
        body = response.body();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getData() throws IOException {
        if (data == null) {
            data = body == null ? new byte[0] : body.bytes();
        }
        return data;
    }

    /**
     * The body as a stream; whoever takes it closes it.
     */
    public InputStream getInputStream() {
        if (data != null || body == null) {
            return new ByteArrayInputStream(data == null ? new byte[0] : data);
        }
        streamTaken = true;
        return body.byteStream();
    }

    /**
     * Releases the connection unless the body stream was handed on.
     */
    void close() {
        if (body != null && !streamTaken) {
            body.close();
        }
    }
}
