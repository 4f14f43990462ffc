/*
 * Event object that carries a search type in one public int field.
 */
package com.galvonex.search.home.event;

public class SearchEvent {
    public int searchType;

    public SearchEvent(int searchType) {
        this.searchType = searchType;
    }
}
