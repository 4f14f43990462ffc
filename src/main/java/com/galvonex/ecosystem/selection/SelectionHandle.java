/*
 * An on/off selection that can be queried, switched on or switched off.
 */
package com.galvonex.ecosystem.selection;

public interface SelectionHandle {
    boolean isActive();

    void activate();

    void remove();
}
