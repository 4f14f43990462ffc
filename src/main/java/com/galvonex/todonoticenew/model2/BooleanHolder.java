/*
 * Mutable wrapper around one boolean, so callers can share and change a flag by reference.
 */
package com.galvonex.todonoticenew.model2;

public class BooleanHolder {
    public boolean on;

    public BooleanHolder(boolean on) {
        this.on = on;
    }
}
