package com.melvenix.android.integration;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Start-up of picture loading, by the name the file store set-up uses; the cache and module
 * settings themselves are {@link ru.truba.touchgallery.integration.GlideConfiguration}'s.
 */
public class GlideConfiguration extends ru.truba.touchgallery.integration.GlideConfiguration {

    /** The gallery's file cache lives under the app's cache folder. */
    public static void initBasic(Application application) {
        setCacheRoot(new File(application.getCacheDir(), "gallery").getAbsolutePath());
    }

    /**
     * URL pictures are fetched through OkHttp with download progress, so the progress targets
     * (GIF preview, original pictures) can show how far a download is.
     */
    public static void initAdvanced(Application application) {
        Glide.get(application).register(GlideUrl.class, InputStream.class,
                new ProgressUrlLoader.ProgressGlideLoaderFactory(new OkHttpClient.Builder().build()));
    }
}
