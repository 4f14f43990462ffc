package com.luciofm.asynctaskcompat;

import java.util.Arrays;

/**
 * Stand-in for the Arrays backport of AsyncTaskCompat (com.luciofm:asynctaskcompat), which no
 * registry serves; hands on to java.util.Arrays.
 */
public final class ArraysCompat {

    private ArraysCompat() {
    }

    /** A copy of original cut or padded with zeros to newLength. */
    public static byte[] copyOf(byte[] original, int newLength) {
        return Arrays.copyOf(original, newLength);
    }
}
