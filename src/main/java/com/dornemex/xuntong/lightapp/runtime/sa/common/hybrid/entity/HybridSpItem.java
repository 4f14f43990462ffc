package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity;

/**
 * What is remembered of a hybrid app between runs: the version and channel last chosen and the
 * title bar colours the server gave. A version of -1 means none is recorded.
 */
public class HybridSpItem {
    public int version = -1;
    public int channel = -1;
    public String titlePbColor;
    public String titleBgColor;
}
