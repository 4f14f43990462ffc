package com.wei.android.lib.fingerprintidentify.base;

/**
 * Stand-in for FingerprintIdentify's base: the identification callbacks.
 */
public abstract class BaseFingerprint {
    public interface IdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }
}
