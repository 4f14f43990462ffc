package com.melvenix.android.event;

/**
 * Posted when a list must load again.
 */
public class ReloadEvent {
}
