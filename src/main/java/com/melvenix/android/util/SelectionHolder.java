package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link ObjectHolder2} (the people a picker hands back).
 */
public class SelectionHolder extends ObjectHolder2 {
    private SelectionHolder() {
    }
}
