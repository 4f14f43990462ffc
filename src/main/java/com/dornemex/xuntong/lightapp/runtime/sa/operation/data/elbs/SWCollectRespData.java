/*
 * Public-field result of a collect call, pairing a position id and latitude/longitude with name,
 * address, cpCode and collector id.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs;

import com.galvonex.request.IProguardKeeper;

public class SWCollectRespData implements IProguardKeeper {

    public String positionId;
    public double lat;
    public double lng;
    public String poiName;
    public String address;
    public String cpCode;
    public String collectorId;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and coordinates printed bare, so a null
        // string shows as 'null'.
        return "SWCollectRespData{" +
                "positionId='" + positionId + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", poiName='" + poiName + '\'' +
                ", address='" + address + '\'' +
                ", cpCode='" + cpCode + '\'' +
                ", collectorId='" + collectorId + '\'' +
                '}';
    }

}
