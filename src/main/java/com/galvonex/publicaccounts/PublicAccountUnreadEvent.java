package com.galvonex.publicaccounts;

/**
 * Whether a public account that the user manages has unread messages (posted sticky).
 */
public class PublicAccountUnreadEvent {
    public final boolean hasUnread;

    public PublicAccountUnreadEvent(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }
}
