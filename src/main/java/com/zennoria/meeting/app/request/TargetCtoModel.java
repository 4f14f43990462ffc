/*
 * Holds target user ids; getUserIds replaces a null list with an immutable empty list and keeps
 * it, so callers must not add to that result.
 */
package com.zennoria.meeting.app.request;

import com.galvonex.request.IProguardKeeper;

import java.util.Collections;
import java.util.List;

public class TargetCtoModel implements IProguardKeeper {

    public List<String> getUserIds() {
        if (userIds == null) {
            userIds = Collections.emptyList();
        }

        return userIds;
    }

    private List<String> userIds;
}
