/*
 * A Glide stream loader for GlideUrl models that performs each fetch as one blocking call on the
 * OkHttp client it was given. Glide gets a DataFetcher per load. loadData builds a request from
 * the URL string and the GlideUrl's headers, runs it, and returns the body's stream. cleanup
 * closes that body, and cancel aborts the call in flight. The factory hands every loader the same
 * client, so all loads share its connections and settings.
 */
package com.melvenix.android.integration;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads Glide's URLs with an OkHttp client (whose interceptor reports the progress), sending the
 * headers of the GlideUrl.
 */
public class ProgressUrlLoader implements StreamModelLoader<GlideUrl> {
    private final OkHttpClient client;

    public ProgressUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final GlideUrl url, int width, int height) {
        return new DataFetcher<InputStream>() {
            // Volatile because cancel reads it without a lock; it stays null until loadData has
            // made the call, and cancelling before then does nothing.
            private volatile Call call;
            private ResponseBody body;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                Request.Builder builder = new Request.Builder().url(url.toStringUrl());
                // Copies every header of the GlideUrl, so any headers set on the model reach the
                // server.
                for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
                call = client.newCall(builder.build());
                Response response = call.execute();
                body = response.body();
                // A non-2xx code or a missing body fails the load. The body, if there is one, is
                // kept so cleanup still closes it.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("Request failed with code: " + response.code());
                }
                // The stream is left open for Glide to read; closing it here would cut off the
                // data.
                return body.byteStream();
            }

            @Override
            public void cleanup() {
                if (body != null) {
                    body.close();
                }
            }

            @Override
            public String getId() {
                // The GlideUrl's cache key, which Glide uses to identify this data, so equal keys
                // share one cache entry.
                return url.getCacheKey();
            }

            @Override
            public void cancel() {
                Call current = call;
                if (current != null) {
                    current.cancel();
                }
            }
        };
    }

    /**
     * Registered with Glide for GlideUrl to InputStream loads.
     */
    public static class ProgressGlideLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final OkHttpClient client;

        public ProgressGlideLoaderFactory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Each build makes a new loader that shares this factory's client.
            return new ProgressUrlLoader(client);
        }

        /**
         * Nothing to release; the shared client is not shut down here.
         */
        @Override
        public void teardown() {
        }
    }
}
