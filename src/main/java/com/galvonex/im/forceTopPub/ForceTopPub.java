package com.galvonex.im.forceTopPub;

import java.io.Serializable;

/**
 * A public account pinned to the top of the conversation list until expireTime.
 */
public class ForceTopPub implements Serializable {
    public String pubId;
    public String expireTime;
}
