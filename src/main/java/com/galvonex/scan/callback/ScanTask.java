package com.galvonex.scan.callback;

/** A decode, generate or handle job of {@link com.galvonex.scan.qr.QrCodeGenerator}. */
public interface ScanTask {
    void setCallback(QrCodeCallback callback);

    void execute();
}
