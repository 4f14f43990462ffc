package me.panpf.sketch.request;

/**
 * Stand-in for Sketch (me.panpf:sketch), which no registry serves: why an image was not shown.
 */
public enum ErrorCause {
    /** The image could not be read. */
    NOT_FOUND,
    /** It was read but is no image. */
    DECODE_ERROR
}
