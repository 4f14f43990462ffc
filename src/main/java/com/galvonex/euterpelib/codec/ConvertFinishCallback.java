/*
 * Callback reporting whether a conversion succeeded, with the voice and mp3 paths.
 */
package com.galvonex.euterpelib.codec;

public interface ConvertFinishCallback {
    void onConvertFinished(boolean isSuccessful, String voiceFilePath, String mp3FilePath);
}
