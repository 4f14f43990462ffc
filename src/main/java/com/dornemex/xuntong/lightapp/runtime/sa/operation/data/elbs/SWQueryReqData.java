/*
 * Paged query request: a request id plus page number and page size.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs;

import com.galvonex.request.IProguardKeeper;

public class SWQueryReqData implements IProguardKeeper {

    public String requestId;
    public int pageNum;
    public int pageSize;

}
