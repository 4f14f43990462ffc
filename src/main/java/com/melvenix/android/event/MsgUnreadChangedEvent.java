package com.melvenix.android.event;
import java.util.List;

/**
 * Posted when the unread state of messages in the groups changed.
 */
public class MsgUnreadChangedEvent {
    public List<String> groupIds;
}
