package com.melvenix.android.event;

/**
 * Posted when the count of recommended external friends changed.
 */
public class RecommendCountChangedEvent {
}
