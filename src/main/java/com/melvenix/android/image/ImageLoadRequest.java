/*
 * The request type that ReqManager returns; it adds getTarget on top of the drawable builder's
 * setters.
 */
package com.melvenix.android.image;

import com.bumptech.glide.DrawableTypeRequest;

public class ImageLoadRequest extends DrawableImageBuilder {
    private DrawableTypeRequest drawableRequest;

    public ImageLoadRequest(DrawableTypeRequest builder) {
        super(builder);
        this.drawableRequest = builder;
    }

    public Target getTarget() {
        // asBitmap converts the held request into a bitmap request, and each call wraps the result
        // in a new Target.
        return new Target(drawableRequest.asBitmap());
    }
}
