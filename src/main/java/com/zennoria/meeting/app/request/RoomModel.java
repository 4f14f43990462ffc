/*
 * Room summary for display: id, title, creator, user count and duration. The creator's
 * PersonDetail can be attached through setPersonDetail.
 */
package com.zennoria.meeting.app.request;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class RoomModel implements IProguardKeeper, Serializable {

    private PersonDetail personDetail;

    private String id;

    private String title;

    private String creatorUserId;

    private int userCount;

    /**
     * Falls back to creatorUserId, not an empty string, when there is no detail or no photo URL,
     * so the result may be an id rather than a URL.
     */
    public String getCreatorAvatar() {
        return personDetail != null && personDetail.photoUrl != null ? personDetail.photoUrl : creatorUserId;
    }

    /**
     * Returns an empty string when no detail or no name is available; unlike the avatar, it never
     * falls back to the id.
     */
    public String getCreatorName() {
        return personDetail != null && personDetail.name != null ? personDetail.name : "";
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getUserCount() {
        return userCount;
    }

    private long duration;

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }
}
