package com.galvonex.ui.adapter.item;

/**
 * One row of a multi-type list: the view type (one of ItemViewType.ViewType) and the row's data.
 */
public class ListItem {
    public int viewType;
    public Object data;
}
