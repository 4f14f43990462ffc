package com.netease.LDNetDiagnoService;

/**
 * Stand-in for LDNetDiagnoService's listener: step logs while running, the whole log at the end.
 */
public interface LDNetDiagnoListener {
    void OnNetDiagnoFinished(String log);

    void OnNetDiagnoUpdated(String log);
}
