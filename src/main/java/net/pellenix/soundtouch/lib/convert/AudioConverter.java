package net.pellenix.soundtouch.lib.convert;

import net.pellenix.soundtouch.lib.ConversionCallback;

/**
 * Turns one recording into its changed-voice AMR file and reports the result to the callback.
 */
public interface AudioConverter {

    void convert(String originalFilePath, ConversionCallback callback);
}
