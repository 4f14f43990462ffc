package com.galvonex.im.chat.view;

import android.graphics.drawable.DrawableWrapper;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

/**
 * A loaded Glide image used inside text: it keeps the image's own size, and an animated image
 * plays in a loop.
 */
public class GlideResourceDrawable extends DrawableWrapper {

    public GlideResourceDrawable(GlideDrawable resource) {
        super(resource);
        resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
        if (resource.isAnimated()) {
            resource.setLoopCount(GlideDrawable.LOOP_FOREVER);
            resource.start();
        }
    }
}
