package com.galvonex.contact.domain;

import java.io.Serializable;

/**
 * A partner company inside a linked space: id is the partner's eid, spaceId the space it is in.
 */
public class PartnerInfo implements Serializable {
    private String id;
    private String spaceId;
    private String name;

    public String getId() {
        return id;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getName() {
        return name;
    }
}
