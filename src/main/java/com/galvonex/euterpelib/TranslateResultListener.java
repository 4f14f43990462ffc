/*
 * Callback taking the directory and file name of a translation result.
 */
package com.galvonex.euterpelib;

public interface TranslateResultListener {
    void onTranslateResult(String path, String fileName);
}
