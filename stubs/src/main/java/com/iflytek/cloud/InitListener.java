package com.iflytek.cloud;

/**
 * Stand-in for iFlytek MSC's engine-init callback (code 0 = initialised).
 */
public interface InitListener {
    void onInit(int code);
}
