package com.galvonex.checkin.domain;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

/**
 * A check point of an attendance group, as the group list carries it.
 */
public class SignPointInfo implements IProguardKeeper, Serializable {
    public String pointId;
    public String pointName;
    public String pointAddress;
    /**
     * The name the admin gave the point; shown instead of pointName when set.
     */
    public String alias;
}
