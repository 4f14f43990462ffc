package com.melvenix.android.event.contact;

/**
 * Posted when the external contacts changed.
 */
public class ContactsChangedEvent {
}
