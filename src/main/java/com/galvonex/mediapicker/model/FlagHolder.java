/*
 * Wraps one boolean that is set at construction and only readable afterwards.
 */
package com.galvonex.mediapicker.model;

public class FlagHolder {

    private boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
