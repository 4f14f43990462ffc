/*
 * Holds the list of CollectQueryData entries for a query in one public field.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs;

import com.melvarex.x.collect.entities.CollectQueryData;
import com.galvonex.request.IProguardKeeper;

import java.util.List;

public class SWQueryRespData implements IProguardKeeper {

    public List<CollectQueryData> queryData;

}
