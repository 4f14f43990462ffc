/*
 * Holds one group member as a mutable id and name pair with plain getters and setters; because it
 * is Serializable, it can be written whole into a Bundle or Intent extra.
 */
package com.galvonex.checkin.domain;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

/**
 * A member of an attendance group.
 */
public class CheckinGroupUser implements IProguardKeeper, Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
