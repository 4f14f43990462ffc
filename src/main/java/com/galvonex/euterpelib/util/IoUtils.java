/*
 * Closes any Closeable, ignoring null and swallowing whatever it throws, for finally blocks.
 */
package com.galvonex.euterpelib.util;

import java.io.Closeable;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
