/*
 * Wraps a Glide DrawableTypeRequest in the shared request builder and overrides the disk-cache and
 * placeholder setters to delegate to variants that return this subtype, while the base class does
 * the actual Glide configuration.
 */
package com.melvenix.android.image;

import com.bumptech.glide.DrawableTypeRequest;

public class DrawableImageBuilder extends ImageRequestBuilder {
    private DrawableTypeRequest drawableBuilder;

    DrawableImageBuilder(DrawableTypeRequest builder) {
        super(builder);
        drawableBuilder = builder;
    }

    @Override
    public ImageRequestBuilder setDiskCacheStrategy(Strategy strategy) {
        // Routing through applyDiskStrategy keeps the same object in the chain, and callers who
        // need the DrawableImageBuilder type can call that method directly.
        return this.applyDiskStrategy(strategy);
    }

    public DrawableImageBuilder applyDiskStrategy(Strategy strategy) {
        super.setDiskCacheStrategy(strategy);
        return this;
    }

    @Override
    public ImageRequestBuilder placeholder(int resourceId) {
        return this.placeholderResource(resourceId);
    }

    public DrawableImageBuilder placeholderResource(int resourceId) {
        super.placeholder(resourceId);
        return this;
    }
}
