package com.melvenix.android.event;

/**
 * Posted when the emoticon packages changed.
 */
public class EmoticonChangedEvent {
}
