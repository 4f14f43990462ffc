/*
 * Event object holding an int visibility value, which stays 0 unless assigned.
 */
package com.galvonex.search.home.event;

public class SearchVisibilityEvent {

    public int visibility;
}
