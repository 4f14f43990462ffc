package com.galvonex.qrcode.camera;

import com.galvonex.qrcode.QRCodeResult;

/**
 * Gets each code the camera reads, on the main thread; decoding pauses until restarted.
 */
public interface QrScanCallback {
    void onScanResult(QRCodeResult result);

    void checkCameraPermission();

    void onCameraOpened();

    void onCameraError();
}
