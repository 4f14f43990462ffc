package com.melvenix.android.util;

/**
 * The name the scheme router uses for {@link PatternUtils}.
 */
public class PatternHolder extends PatternUtils {
    private PatternHolder() {
    }
}
