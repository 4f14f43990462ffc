package com.melvenix.android.data;

/**
 * Categories of lists the app shows.
 */
public final class Category {
    private Category() {
    }

    /** The three tabs of the to-do list. */
    public enum Todo {
        /** Not handled yet. */
        UNDO,
        /** Done. */
        DONE,
        /** Ignored. */
        IGNORE
    }
}
