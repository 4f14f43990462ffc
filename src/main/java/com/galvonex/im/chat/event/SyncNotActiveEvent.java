package com.galvonex.im.chat.event;

/**
 * Posted when message sync is not active, so screens can show that messages are not being
 * received.
 */
public class SyncNotActiveEvent {
}
