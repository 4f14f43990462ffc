package com.melvenix.android.event;

/**
 * Posted when a person's status changed, for the chat that shows it.
 */
public class PersonStatusChangeEvent {
    public String personId;
}
