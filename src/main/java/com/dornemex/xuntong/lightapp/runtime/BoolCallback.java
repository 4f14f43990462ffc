package com.dornemex.xuntong.lightapp.runtime;

/**
 * Single-method callback that carries a yes/no outcome to the caller.
 */
public interface BoolCallback {
    /**
     * 调用结果
     * @param result
     */
    void onResult(boolean result);
}
