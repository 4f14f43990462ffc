package com.melvenix.android.event;

/**
 * Posted when fetching messages of a chat failed.
 */
public class FetchFailedEvent {
}
