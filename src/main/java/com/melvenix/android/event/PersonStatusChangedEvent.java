package com.melvenix.android.event;

/**
 * Posted when the status of a person changed.
 */
public class PersonStatusChangedEvent {
    public final String personId;

    public PersonStatusChangedEvent(String personId) {
        this.personId = personId;
    }
}
