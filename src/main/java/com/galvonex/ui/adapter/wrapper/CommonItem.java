package com.galvonex.ui.adapter.wrapper;

/**
 * Pairs a payload with the integer view type for multi-type lists.
 */
public class CommonItem<Data> {
    public int viewType;
    public Data data;
}
