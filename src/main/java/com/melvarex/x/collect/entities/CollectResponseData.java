package com.melvarex.x.collect.entities;

import java.util.List;

/**
 * Answer to a collect: the id of the stored POI and its points.
 */
public class CollectResponseData {
    private String poiId;
    private List<CollectPoint> collectPoints;

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public List<CollectPoint> getCollectPoints() {
        return collectPoints;
    }

    public void setCollectPoints(List<CollectPoint> collectPoints) {
        this.collectPoints = collectPoints;
    }
}
