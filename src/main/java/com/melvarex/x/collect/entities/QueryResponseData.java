/*
 * Holds one page of collected POIs in collectList, with total kept as a separate int rather than
 * taken from the list's size.
 */
package com.melvarex.x.collect.entities;

import java.util.List;

/**
 * One page of collected POIs.
 */
public class QueryResponseData {
    private List<CollectQueryData> collectList;
    private int total;

    public List<CollectQueryData> getCollectList() {
        return collectList;
    }

    public void setCollectList(List<CollectQueryData> collectList) {
        this.collectList = collectList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
