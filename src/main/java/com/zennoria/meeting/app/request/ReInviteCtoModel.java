/*
 * Holds a list of user ids; getList swaps a null list for an immutable empty list, so callers
 * never see null.
 */
package com.zennoria.meeting.app.request;

import com.galvonex.request.IProguardKeeper;

import java.util.Collections;
import java.util.List;

public class ReInviteCtoModel implements IProguardKeeper {

    private List<String> list;

    public List<String> getList() {
        if (list == null) {
            list = Collections.emptyList();
        }

        return list;
    }
}
