/*
 * Event object that pairs a search type with a keyword; the constructor sets both.
 */
package com.galvonex.search.home.event;

public class SearchKeywordEvent {
    public int searchType;
    public String keyWord;

    public SearchKeywordEvent(int type, String keyword) {
        this.searchType = type;
        this.keyWord = keyword;
    }
}
