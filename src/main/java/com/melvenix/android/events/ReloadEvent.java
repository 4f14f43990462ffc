package com.melvenix.android.events;

/**
 * Posted when a list must load again.
 */
public class ReloadEvent {
}
