package com.melvenix.android.event;

/**
 * Posted when a message of a type this version does not know arrived.
 */
public class UnknownEvent {
}
