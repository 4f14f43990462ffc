/*
 * Callback reporting whether a conversion succeeded, with its result and source path.
 */
package com.galvonex.euterpelib.codec;

public interface ConvertCallback {
    void onConverted(boolean isSuccessful, String result, String srcFilePath);
}
