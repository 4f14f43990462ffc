package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * Unread state of another company (network) the user belongs to, shown as one entry of the
 * conversation list. Field names follow the server JSON.
 */
public class NetworkUnreadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String networkId;
    public String networkName;
    public String networkphotourl;
    public int unreadCount;
    public String msgSendTime;
}
