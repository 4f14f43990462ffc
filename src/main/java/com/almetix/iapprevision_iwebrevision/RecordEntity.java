package com.almetix.iapprevision_iwebrevision;

/**
 * A document record known to the revision server, by its id.
 */
public class RecordEntity {
    private final String recordId;

    public RecordEntity(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }
}
