package me.panpf.sketch.request;

/**
 * Stand-in for Sketch (me.panpf:sketch), which no registry serves: where a shown image came from.
 */
public enum ImageFrom {
    LOCAL
}
