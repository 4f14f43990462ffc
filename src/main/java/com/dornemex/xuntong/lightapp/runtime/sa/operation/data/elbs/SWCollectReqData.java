/*
 * Public-field request holder for a collect call: request id, POI name, address and collector id.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs;

import com.galvonex.request.IProguardKeeper;

public class SWCollectReqData implements IProguardKeeper {

    public String requestId;
    public String poiName;
    public String address;
    public String collectorId;

}
