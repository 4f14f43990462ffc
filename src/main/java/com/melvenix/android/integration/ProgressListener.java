package com.melvenix.android.integration;

import okhttp3.HttpUrl;

/**
 * Told, while a response body is read, how many of its bytes have arrived.
 */
public interface ProgressListener {
    void update(HttpUrl url, long bytesRead, long contentLength);
}
