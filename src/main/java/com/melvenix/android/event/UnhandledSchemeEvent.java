package com.melvenix.android.event;

/**
 * Posted when a chat link uses a scheme this version cannot open.
 */
public class UnhandledSchemeEvent {
}
