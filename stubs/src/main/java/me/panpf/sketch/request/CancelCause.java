package me.panpf.sketch.request;

/**
 * Stand-in for Sketch (me.panpf:sketch), which no registry serves: why a display was dropped.
 */
public enum CancelCause {
    /** Another image was asked for before this one was shown. */
    BE_REPLACED
}
