/*
 * Replaces Glide's loading of GlideUrl models with a ProgressUrlLoader factory backed by an OkHttp
 * client. That client is derived from the shared client in OkHttpUtil, with its HTTP cache
 * disabled and a network interceptor that wraps each response body in a ProgressResponseBody. Each
 * wrapper is given the request URL and a single DefaultProgressListener created when components
 * are registered. applyOptions leaves Glide's builder settings unchanged.
 */
package com.melvenix.android.image;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.melvenix.android.integration.DefaultProgressListener;
import com.melvenix.android.integration.ProgressListener;
import com.melvenix.android.integration.ProgressResponseBody;
import com.melvenix.android.integration.ProgressUrlLoader;
import com.galvonex.networksdk.okhttp.OkHttpUtil;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Registered for GlideUrl to InputStream, so Glide loads of GlideUrl models fetch their
        // streams through the client built here.
        glide.register(GlideUrl.class, InputStream.class,
                new ProgressUrlLoader.ProgressGlideLoaderFactory(buildDefaultClient()));
    }

    private OkHttpClient buildDefaultClient() {
        return createClient(new DefaultProgressListener());
    }

    private static OkHttpClient createClient(final ProgressListener listener) {
        // newBuilder starts from the shared client's settings and builds a separate client, and
        // cache(null) means responses are not stored in an OkHttp cache.
        return OkHttpUtil.getClient().newBuilder()
                .cache(null)
                .addNetworkInterceptor(new Interceptor() {
                    // As a network interceptor, it runs for each network call, so every redirect
                    // hop also gets its body wrapped.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        // Only the body is replaced, so status and headers pass through from the
                        // original response.
                        return response.newBuilder()
                                .body(new ProgressResponseBody(request.url(), response.body(), listener))
                                .build();
                    }

                    @Override
                    public String toString() {
                        // The label ends with this interceptor's hash code in hex, so separate
                        // instances can be told apart in logs.
                        return "ROkHttpGlideModule$Interceptor@" + Integer.toHexString(hashCode());
                    }
                })
                .build();
    }
}
