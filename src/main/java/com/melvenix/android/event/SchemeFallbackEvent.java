package com.melvenix.android.event;

/**
 * Posted when a scheme could not be handled and the default page opens.
 */
public class SchemeFallbackEvent {
}
