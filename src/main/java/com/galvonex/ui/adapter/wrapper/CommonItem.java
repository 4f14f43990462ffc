package com.galvonex.ui.adapter.wrapper;

/**
 * Pairs a payload with an integer view type for multi-type lists.
 */
public class CommonItem<Data> {
    public int type;
    public Data data;
}
