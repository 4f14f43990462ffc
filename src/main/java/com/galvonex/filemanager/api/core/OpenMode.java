/*
 * Lists the ways a file can be opened, each paired with an integer code that getValue exposes for
 * comparison with plain int open modes.
 */
package com.galvonex.filemanager.api.core;

/**
 * 文件打开模式
 */
public enum OpenMode {
    YZJ_OWN(101),//云盘
    LOCAL(102),//本地文件
    CUSTOM(103);

    int value;

    OpenMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
