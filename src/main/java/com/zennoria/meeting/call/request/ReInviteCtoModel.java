package com.zennoria.meeting.call.request;

import com.galvonex.request.IProguardKeeper;

import java.util.Collections;
import java.util.List;

/**
 * Re-invite response; the list of user ids is never returned as null.
 */
public class ReInviteCtoModel implements IProguardKeeper {
    private List<String> list;

    public List<String> getList() {
        if (list == null) {
            // An empty list is cached on first read.
            list = Collections.emptyList();
        }
        return list;
    }
}
