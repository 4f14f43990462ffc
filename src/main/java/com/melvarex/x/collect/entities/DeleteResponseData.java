package com.melvarex.x.collect.entities;

import java.util.List;

/**
 * Answer to a delete: the ids that were removed.
 */
public class DeleteResponseData {
    private List<String> deletedIds;

    public List<String> getDeletedIds() {
        return deletedIds;
    }

    public void setDeletedIds(List<String> deletedIds) {
        this.deletedIds = deletedIds;
    }
}
