/*
 * Decides from a needed count and a current count whether selection is allowed.
 */
package com.galvonex.newappcenter.adapter;

public interface SelectableCallback {
    boolean canSelect( int needSelectedNum, int currentSelectedNum);

}
