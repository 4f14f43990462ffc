package com.melvenix.android.event;

/**
 * Posted when a group announcement was created, changed or deleted.
 */
public class AnnouncementChangedEvent {
}
