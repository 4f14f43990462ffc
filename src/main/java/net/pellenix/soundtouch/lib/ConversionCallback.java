/*
 * Reports a conversion outcome: a target path on success, or an error message.
 */
package net.pellenix.soundtouch.lib;

public interface ConversionCallback {

    void onSuccess(String targetPath);

    void onError(String errorMsg);

}
