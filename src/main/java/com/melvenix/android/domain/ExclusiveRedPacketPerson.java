package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A receiver of an exclusive red packet (one only the chosen people may open). Field names
 * follow the JSON of the red-packet message ("wbUseId", "name", "avatarUrl").
 */
public class ExclusiveRedPacketPerson implements Serializable {
    private static final long serialVersionUID = 1L;

    public String wbUseId;
    public String name;
    public String avatarUrl;

    public String getWbUseId() {
        return wbUseId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public ExclusiveRedPacketPerson() {
    }

    public ExclusiveRedPacketPerson(String wbUseId, String name, String avatarUrl) {
        this.wbUseId = wbUseId;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }
}
