package com.galvonex.scan.callback;

/**
 * Outcome of a {@link ScanTask}. Result types: 1 a generated QR bitmap, 2 a handled scan result,
 * 3 a decoded local image (or the not-found text), 4 a decoded bitmap or file (null if none).
 */
public interface QrCodeCallback {
    void onResult(int type, Object result);

    /** A handled result is done with (dialog closed, login failed): scanning may go on. */
    void onFinish();

    void onError(String message);
}
