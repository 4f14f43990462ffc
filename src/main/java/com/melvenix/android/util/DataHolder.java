package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link ObjectHolder2} (the people or groups a picker hands back).
 */
public class DataHolder extends ObjectHolder2 {
    private DataHolder() {
    }
}
