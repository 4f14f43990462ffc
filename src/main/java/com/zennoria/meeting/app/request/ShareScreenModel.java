/*
 * Holds only the uid of a shared screen; since there is no setter, code sets the uid through
 * newInstance.
 */
package com.zennoria.meeting.app.request;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class ShareScreenModel implements IProguardKeeper, Serializable {

    private String screenUid;

    public static ShareScreenModel newInstance(String screenUid) {
        final ShareScreenModel model = new ShareScreenModel();
        model.screenUid = screenUid;

        return model;
    }

    public String getScreenUid() {
        return screenUid;
    }
}
