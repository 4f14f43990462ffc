package com.dornemex.eas.eclite.controller;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Sizes that chat images are requested and shown in, taken from the screen.
 */
public class ImageController {

    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    /** The whole screen, for full-size previews. */
    public static final Point displaySize = new Point(metrics.widthPixels, metrics.heightPixels);
    /** A picture in the message list. */
    public static final Point thumbSize = square(120);
    /** A file's thumbnail in a chat file list. */
    public static final Point chatFileThumbSize = square(48);
    /** A folder's thumbnail in a chat file list. */
    public static final Point chatDirectoryThumbSize = square(40);

    private static Point square(int dp) {
        int px = Math.round(dp * metrics.density);
        return new Point(px, px);
    }

    /**
     * One message picture to fetch: its message, whether it is a GIF, and the size asked for (0 =
     * original).
     */
    public static class Image {
        public String msgId;
        public int isGif;
        public int width;
        public int height;
    }
}
