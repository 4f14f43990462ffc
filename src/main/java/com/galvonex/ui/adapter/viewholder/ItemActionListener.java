/*
 * A callback that receives an item and its position when that item is acted on.
 */
package com.galvonex.ui.adapter.viewholder;

public abstract class ItemActionListener<Data> {
    public abstract void onItemAction(Data data, int position);
}
