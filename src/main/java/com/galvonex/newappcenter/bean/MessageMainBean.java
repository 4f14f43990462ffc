package com.galvonex.newappcenter.bean;

/**
 * Bus message to the main screen; type says what happened (3: a page opened with the post-close
 * flag was closed).
 */
public class MessageMainBean {

    private final int type;

    public MessageMainBean(int type) {
        this.type = type;
    }
}
