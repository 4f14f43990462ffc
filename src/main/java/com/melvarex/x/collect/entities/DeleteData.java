/*
 * Names one collector and the POI ids to delete for it; the setter keeps the caller's list itself,
 * so later changes to that list show through here.
 */
package com.melvarex.x.collect.entities;

import java.util.List;

/**
 * The POIs of one collector to delete.
 */
public class DeleteData {
    private List<String> poiIdList;
    private String collectorId;

    public List<String> getPoiIdList() {
        return poiIdList;
    }

    public void setPoiIdList(List<String> poiIdList) {
        this.poiIdList = poiIdList;
    }

    public String getCollectorId() {
        return collectorId;
    }

    public void setCollectorId(String collectorId) {
        this.collectorId = collectorId;
    }
}
