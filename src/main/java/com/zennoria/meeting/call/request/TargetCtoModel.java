/*
 * Carries target user ids; getUserIds swaps a null list for an immutable empty one, so callers
 * never receive null.
 */
package com.zennoria.meeting.call.request;

import com.galvonex.request.IProguardKeeper;

import java.util.Collections;
import java.util.List;

/**
 * 指定ID的逻辑cto
 */
public class TargetCtoModel implements IProguardKeeper {
    private List<String> userIds;
    public TargetCtoModel() {
    }

    public List<String> getUserIds() {
        if (userIds == null) {
            userIds = Collections.emptyList();
        }
        return userIds;
    }
}
