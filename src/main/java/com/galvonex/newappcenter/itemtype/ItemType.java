/*
 * Wraps one int type. The constructor always replaces the default 1.
 */
package com.galvonex.newappcenter.itemtype;

public class ItemType {
    private int type = 1;

    public ItemType( int type ) {
        this.type = type;
    }

    public int getType(){
        return type;
    }
}
