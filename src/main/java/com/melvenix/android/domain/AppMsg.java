/*
 * Serializable bean for one app message in a group's app-message search. It has only getters and
 * no constructor that takes values.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A message an app sent to a group, as the group's app-message search lists it.
 */
public class AppMsg implements Serializable {
    private String messageId;
    private String appId;
    private String title;
    /**
     * Kept as the text it was given in; nothing here parses it.
     */
    private String sendTime;
    private String personId;
    private String thumbUrl;
    private String webpageUrl;

    public String getMessageId() {
        return messageId;
    }

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getSendTime() {
        return sendTime;
    }

    /**
     * Id of the person the message is listed under.
     */
    public String getPersonId() {
        return personId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }
}
