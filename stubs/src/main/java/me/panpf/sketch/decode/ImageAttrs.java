package me.panpf.sketch.decode;

/**
 * Stand-in for Sketch (me.panpf:sketch), which no registry serves: the type and size of a shown
 * image.
 */
public class ImageAttrs {

    public final String mimeType;
    public final int width;
    public final int height;

    public ImageAttrs(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }
}
