package com.melvenix.android.event;

/**
 * Posted when a person's status changed.
 */
public class StatusChangeEvent {
    public String personId;
}
