/*
 * Fluent wrapper over a Glide GenericRequestBuilder: setters forward to Glide and return this, and
 * into() starts the load. It records whether a disk cache strategy was chosen so that into() can
 * apply DiskCacheStrategy.SOURCE when none was, so setters must be called before into().
 */
package com.melvenix.android.image;

import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageRequestBuilder implements Cloneable {
    private GenericRequestBuilder glideBuilder;
    /**
     * Set by setDiskCacheStrategy, including through strategy() and subclass overrides, and never
     * cleared, so once set, into() leaves Glide's strategy alone.
     */
    private boolean diskStrategySet = false;

    ImageRequestBuilder(GenericRequestBuilder builder) {
        glideBuilder = builder;
    }

    public ImageRequestBuilder strategy(Strategy strategy) {
        return setDiskCacheStrategy(strategy);
    }

    public ImageRequestBuilder setDiskCacheStrategy(Strategy strategy) {
        diskStrategySet = true;
        DiskCacheStrategy cacheStrategy;
        // A null strategy makes this switch throw NullPointerException, after the flag above has
        // already been set.
        switch (strategy) {
            case NONE:
                cacheStrategy = DiskCacheStrategy.NONE;
                glideBuilder.diskCacheStrategy(cacheStrategy);
                break;
            case ALL:
                cacheStrategy = DiskCacheStrategy.ALL;
                glideBuilder.diskCacheStrategy(cacheStrategy);
                break;
            // Any value other than NONE or ALL falls back to SOURCE, the same strategy into()
            // applies by default.
            default:
                glideBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }
        return this;
    }

    public ImageRequestBuilder transform(Transformation... transformation) {
        glideBuilder.transform(transformation);
        return this;
    }

    public void into(ImageView imageView) {
        // without an explicit strategy, only the source data is cached
        if (!diskStrategySet) {
            glideBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }
        glideBuilder.into(imageView);
    }

    public ImageRequestBuilder placeholder(int resourceId) {
        glideBuilder.placeholder(resourceId);
        return this;
    }
}
