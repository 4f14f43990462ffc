package com.melvarex.x.collect.entities;

/**
 * A point to collect at the current location: its name, address and collector.
 */
public class CollectData {
    private String name;
    private String address;
    private String collectorId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCollectorId() {
        return collectorId;
    }

    public void setCollectorId(String collectorId) {
        this.collectorId = collectorId;
    }
}
