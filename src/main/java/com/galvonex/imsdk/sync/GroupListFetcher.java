/*
 * Contract for loading group lists in full or as changes since a given update time, separately for
 * inner and external groups, with results delivered to a callback.
 */
package com.galvonex.imsdk.sync;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.entity.GroupInfo;
import com.galvonex.imsdk.result.GroupListResult;

public interface GroupListFetcher {
    void fetchAllInnerGroups(String eid, Callback2<GroupListResult<GroupInfo>> callback);
    void fetchUpdatedInnerGroups(String eid, String lastUpdateTime, Callback2<GroupListResult<GroupInfo>> callback);
    void fetchAllExtGroups(String eid, Callback2<GroupListResult<GroupInfo>> callback);
    void fetchUpdatedExtGroups(String eid, String lastUpdateTime, Callback2<GroupListResult<GroupInfo>> callback);

}
