package com.melvenix.android.event;

/**
 * Posted when a CRM customer was followed.
 */
public class CustomerFollowedEvent {
}
