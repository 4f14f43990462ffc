package com.galvonex.search.entity;

/**
 * One row of the keyword history table (SearchHistoryService).
 */
public class SearchHistoryItem {
	public String keyWord;
	public String updateTime;
	public String eid;
	public String type;
}
