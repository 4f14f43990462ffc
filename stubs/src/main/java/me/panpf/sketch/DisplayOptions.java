package me.panpf.sketch;

/**
 * Stand-in for Sketch (me.panpf:sketch), which no registry serves: how a SketchImageView shows
 * its images.
 */
public class DisplayOptions {

    private boolean decodeGifImage;

    /** Whether a GIF is played (else its first frame is shown). */
    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        this.decodeGifImage = decodeGifImage;
        return this;
    }

    public boolean isDecodeGifImage() {
        return decodeGifImage;
    }

    public void reset() {
        decodeGifImage = false;
    }
}
