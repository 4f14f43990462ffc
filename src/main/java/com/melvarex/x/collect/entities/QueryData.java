/*
 * Describes a paged query of one collector's POIs through a page number, a page size and the
 * collector id.
 */
package com.melvarex.x.collect.entities;

/**
 * A paged query of the POIs of one collector (pages count from 1).
 */
public class QueryData {
    /**
     * Fresh instances hold currentPage 0, below the first page, and pageSize 0, so callers set
     * both before use.
     */
    private int currentPage;
    private int pageSize;
    private String collectorId;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getCollectorId() {
        return collectorId;
    }

    public void setCollectorId(String collectorId) {
        this.collectorId = collectorId;
    }
}
