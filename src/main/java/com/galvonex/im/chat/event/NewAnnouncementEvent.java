package com.galvonex.im.chat.event;

/**
 * Posted when a group has a new announcement.
 */
public class NewAnnouncementEvent {
}
