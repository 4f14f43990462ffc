package com.melvenix.android.event;

/**
 * Posted when the screen was locked, so open screens close.
 */
public class ExitEvent {
}
