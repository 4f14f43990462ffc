package com.tencent.mars.sdt;

/**
 * Stand-in for Tencent Mars' signal-detection module: its callback. Without Mars (see
 * {@link com.tencent.mars.Mars}) nothing calls it.
 */
public class SdtLogic {
    public interface ICallBack {
        void reportSignalDetectResults(String resultsJson);
    }
}
