package com.melvenix.android.event;

/**
 * Posted when the user's emotions changed.
 */
public class EmotionChangedEvent {
}
