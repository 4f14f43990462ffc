/*
 * Wraps a Glide BitmapTypeRequest in the shared request builder and overrides the disk-cache and
 * placeholder setters to delegate to variants that return this subtype, while the base class
 * applies the settings to Glide.
 */
package com.melvenix.android.image;

import com.bumptech.glide.BitmapTypeRequest;

public class GenericImageBuilder extends ImageRequestBuilder {
    private BitmapTypeRequest genericBuilder;

    GenericImageBuilder(BitmapTypeRequest builder) {
        super(builder);
        genericBuilder = builder;
    }

    @Override
    public ImageRequestBuilder setDiskCacheStrategy(Strategy strategy) {
        // The base class sets the flag and the Glide strategy, and this override only narrows the
        // type that applyDiskStrategy returns.
        return this.applyDiskStrategy(strategy);
    }

    public GenericImageBuilder applyDiskStrategy(Strategy strategy) {
        super.setDiskCacheStrategy(strategy);
        return this;
    }

    @Override
    public ImageRequestBuilder placeholder(int resourceId) {
        return this.placeholderResource(resourceId);
    }

    public GenericImageBuilder placeholderResource(int resourceId) {
        super.placeholder(resourceId);
        return this;
    }
}
