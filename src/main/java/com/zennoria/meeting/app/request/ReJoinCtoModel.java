/*
 * Join result with an added conMikeSuccess code.
 */
package com.zennoria.meeting.app.request;

import com.galvonex.request.IProguardKeeper;

public class ReJoinCtoModel extends JoinCtoModel implements IProguardKeeper {

    /**
     * Only code 2 is reported as a link error; any other code, including the unset 0, is not.
     */
    public boolean isConMikeError() {
        return conMikeSuccess == 2;
    }

    private int conMikeSuccess;
}
