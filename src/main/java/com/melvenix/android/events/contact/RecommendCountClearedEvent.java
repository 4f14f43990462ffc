package com.melvenix.android.events.contact;

/**
 * Posted when the count of recommended external friends was cleared.
 */
public class RecommendCountClearedEvent {
}
