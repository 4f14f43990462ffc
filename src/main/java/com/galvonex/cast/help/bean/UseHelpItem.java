/*
 * Pair of two ints fixed in the constructor and only read afterwards; getSecond returns the value
 * that was passed as tip.
 */
package com.galvonex.cast.help.bean;

/**
 * 使用帮助
 */
public class UseHelpItem {
    private int first;
    private int tip;

    public UseHelpItem(int first, int tip) {
        this.first = first;
        this.tip = tip;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return tip;
    }
}
