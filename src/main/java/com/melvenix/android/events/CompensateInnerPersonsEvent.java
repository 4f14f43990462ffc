package com.melvenix.android.events;

/**
 * Posted when colleagues missing from the cache were loaded.
 */
public class CompensateInnerPersonsEvent {
}
