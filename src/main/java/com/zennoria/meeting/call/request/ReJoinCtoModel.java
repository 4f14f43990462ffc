/*
 * Join model plus conMikeSuccess; isConMikeError is true only when it equals 2.
 */
package com.zennoria.meeting.call.request;

import com.galvonex.request.IProguardKeeper;

public class ReJoinCtoModel extends JoinCtoModel implements IProguardKeeper {
    /**
     * 连麦申请结果，2 为失败
     */
    private int conMikeSuccess;

    public boolean isConMikeError() {
        return conMikeSuccess == 2;
    }
}
