package com.galvonex.scan.callback;

/** Told by {@link com.galvonex.scan.ScanSuccessUtil} when a handled result lets scanning go on. */
public interface ScanCallback {
    void onComplete();
}
