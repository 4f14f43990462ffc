package com.melvenix.android.event;

/**
 * Posted when a forward continues in a chat that was just joined.
 */
public class JoinToForwardEvent {
}
