package com.galvonex.im.chat.event;

/**
 * Posted when the list of apps offered in chats has changed.
 */
public class AppListChangedEvent {
}
