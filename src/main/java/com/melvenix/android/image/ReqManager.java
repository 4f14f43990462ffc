/*
 * Entry point for image loads: each load method starts a Glide request for the stored Context from
 * a byte array, resource id or URL string, records it in lastRequest, and returns it wrapped in an
 * ImageLoadRequest for further setup and into().
 */
package com.melvenix.android.image;

import android.content.Context;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class ReqManager {
    private DrawableTypeRequest lastRequest;
    private Context mContext;

    public ReqManager(Context ctx) {
        this.mContext = ctx;
    }

    public ImageLoadRequest load(byte[] bytes) {
        // Glide.with is called anew on each load with the context given at construction.
        DrawableTypeRequest requestBuilder = Glide.with(mContext).load(bytes);
        lastRequest = requestBuilder;
        return new ImageLoadRequest(requestBuilder);
    }

    public ImageLoadRequest loadResource(Integer id) {
        // The Integer is passed to Glide's load(Integer), which Glide treats as an Android
        // resource id.
        DrawableTypeRequest requestBuilder = Glide.with(mContext).load(id);
        lastRequest = requestBuilder;
        return new ImageLoadRequest(requestBuilder);
    }

    public ImageLoadRequest loadUrl(String str) {
        DrawableTypeRequest requestBuilder = Glide.with(mContext).load(str);
        lastRequest = requestBuilder;
        return new ImageLoadRequest(requestBuilder);
    }
}
