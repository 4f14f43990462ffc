/*
 * Marker event with no fields; posting it alone signals a search reset.
 */
package com.galvonex.search.home.event;

public class SearchResetEvent {
}
