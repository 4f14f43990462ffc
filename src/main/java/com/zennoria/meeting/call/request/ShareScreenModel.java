/*
 * Serializable holder for one screen-share uid: newInstance sets it on a fresh instance and
 * getScreenUid reads it back; there is no setter.
 */
package com.zennoria.meeting.call.request;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class ShareScreenModel implements IProguardKeeper, Serializable {

    private String screenUid;

    public static ShareScreenModel newInstance(String screenUid) {

        ShareScreenModel model = new ShareScreenModel();
        model.screenUid = screenUid;

        return model;
    }

    public String getScreenUid() {
        return screenUid;
    }
}
