package com.wei.android.lib.fingerprintidentify;

import android.content.Context;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

/**
 * Stand-in for FingerprintIdentify (com.wei.android.lib, not served). No fingerprint sensor is
 * present here: fingerprint identification is reported as not available, and a started
 * identification fails at once.
 */
public class FingerprintIdentify {
    public FingerprintIdentify(Context context) {
    }

    public void init() {
    }

    public boolean isFingerprintEnable() {
        return false;
    }

    public void startIdentify(int maxAvailableTimes, BaseFingerprint.IdentifyListener listener) {
        if (listener != null) {
            listener.onFailed(false);
        }
    }

    public void cancelIdentify() {
    }
}
