package com.melvenix.android.event;

/**
 * Posted when the source of the custom emotions changed.
 */
public class EmotionDataSourceChangedEvent {
}
