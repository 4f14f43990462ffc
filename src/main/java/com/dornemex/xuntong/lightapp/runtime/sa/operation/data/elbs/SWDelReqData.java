/*
 * Request holder carrying one request id and a list of position ids.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

public class SWDelReqData implements IProguardKeeper {

    public String requestId;
    public List<String> positionIds;

}
