package com.inuker.bluetooth.library.utils;

import java.util.Arrays;

/**
 * Stand-in for BluetoothKit's byte helpers.
 */
public class ByteUtils {
    /** The {@code length} bytes of {@code bytes} from {@code offset}. */
    public static byte[] get(byte[] bytes, int offset, int length) {
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }
}
