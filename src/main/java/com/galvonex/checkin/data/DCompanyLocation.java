package com.galvonex.checkin.data;

import java.io.Serializable;

/**
 * A company check point handed to the location picker: its centre and range in metres.
 */
public class DCompanyLocation implements Serializable {
    public double lat;
    public double lon;
    public int radius;
}
