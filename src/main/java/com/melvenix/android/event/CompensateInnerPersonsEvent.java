package com.melvenix.android.event;

/**
 * Posted when colleagues missing from the cache were loaded.
 */
public class CompensateInnerPersonsEvent {
}
