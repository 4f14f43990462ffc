package com.melvenix.android.event;

/**
 * Posted when a person's work status changed.
 */
public class UserWorkStatusEvent {
}
